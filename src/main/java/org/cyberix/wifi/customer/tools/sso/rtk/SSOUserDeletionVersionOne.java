/*
 * Removes a login's binding from the SSO service for version 1.0 and, when no other binding holds
 * the profile, deletes the SSO user as well. deleteUser checks the login, asks getUserByParam for
 * every profile carrying it, and walks those profiles through processUserDeletion, stopping at the
 * first failure. The helpers are protected so that SSOUserDeletionVersionTwo can reuse the lookup
 * and the loop and replace only the per-profile step.
 */
package org.cyberix.wifi.customer.tools.sso.rtk;

import java.util.Set;
import java.util.stream.Collectors;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.json.JSONArray;
import org.json.JSONObject;

class SSOUserDeletionVersionOne implements SSOUserDeletion {

    protected SSORTKAbstract ssoRTK;

    SSOUserDeletionVersionOne(SSORTKAbstract ssoRTK) {
        this.ssoRTK = ssoRTK;
    }

    @Override
    public Result<HttpResponseHolder, Throwable> deleteUser(UserInfo user) {
        if (!isValidUser(user)) {
            return new Result.Err<>(new Exception(Msg.getMessage("view.client.delete.error.sso") + "\n" +
                Msg.getMessage("view.client.delete.username.incorrect.sso")));
        }
        // Lower-cased to match the lower-case username that SSOVersionTwo sends when it creates a
        // user; "Bob" is searched as "bob".
        String username = user.getLogin().toLowerCase();
        Result<JSONArray, Throwable> usersToUnbind = findUserParams(username);
        // Starts as Ok with an empty holder, which is what the caller gets when the lookup reports
        // "not found" and there is nothing to unbind.
        Result<HttpResponseHolder, Throwable> deletionResult = new Result.Ok<>(HttpResponseHolder.createEmpty());
        if (usersToUnbind.isOk()) {
            deletionResult = traverseAndDeleteBindings(username, usersToUnbind);
            if (deletionResult.isErr()) {
                return deletionResult;
            }
            // Если в ответе найден нужный PARAM или описание ошибки об отсутствии в базе PARAM, то продолжаем выполнение
        } else if (!usersToUnbind.getErr().getMessage().contains("not found")) {
            // A lookup error whose message lacks "not found" becomes a generic deletion error, and
            // the original cause is dropped. An error such as "User not found" instead falls
            // through and returns the empty Ok.
            return new Result.Err<>(new Exception(Msg.getMessage("view.client.delete.error.sso")));
        }
        return deletionResult;
    }

    protected boolean isValidUser(UserInfo user) {
        return user != null && user.getLogin() != null;
    }

    protected Result<HttpResponseHolder, Throwable> traverseAndDeleteBindings(String username, Result<JSONArray, Throwable> usersToUnbind) {
        Result<HttpResponseHolder, Throwable> deletionResult = new Result.Ok<>(HttpResponseHolder.createEmpty());
        // An empty array keeps the initial empty Ok. Otherwise the result for the last profile is
        // returned. Each element is cast to JSONObject.
        for (Object user : usersToUnbind.unwrap()) {
            deletionResult = processUserDeletion(username, (JSONObject) user);
            if (deletionResult.isErr()) {
                return deletionResult;
            }
        }
        return deletionResult;
    }

    protected Result<JSONArray, Throwable> findUserParams(String username) {
        Result<HttpResponseHolder, Throwable> userParams = ssoRTK.getUserByParam(username);
        if (userParams.isOk()) {
            // Profiles are expected under the key "array". If that key is missing, getJSONArray
            // throws JSONException, which this method does not catch.
            JSONArray usersToUnbind = userParams.unwrap().getResponseBody().getJSONArray("array");
            Log.L.debug(() -> "Bindings for user: " + username + " is: " + usersToUnbind.toString());
            return new Result.Ok<>(usersToUnbind);
        }
        Log.L.debug(() -> "There is some kind of error finding user params: " + userParams.getErr().getMessage());
        return new Result.Err<>(userParams.getErr());
    }

    protected Result<HttpResponseHolder, Throwable> processUserDeletion(String username, JSONObject userProfile) {
        JSONObject attributes = userProfile.getJSONObject("attributes");
        String ssoUID = userProfile.getString("id");
        // Collects the attribute keys that start with "id_app_", one per application bound to the
        // profile.
        Set<String> idAppKeys = attributes.keySet()
            .stream()
            .filter(key -> key.startsWith("id_app_"))
            .collect(Collectors.toSet());
        // Example: the keys id_app_lk_wifi and id_app_shop give a count of 2, so another
        // application still uses the profile and only this login's value is removed.
        if (idAppKeys.size() > 1) {
            Log.L.debug(() -> "There is more than one binding: " + idAppKeys.toString());
            return ssoRTK.delUserParam(ssoUID, username);
        } else {
            JSONArray bindings = attributes.getJSONArray("id_app_lk_wifi");
            // With a single application key, the id_app_lk_wifi values decide. For ["bob","alice"]
            // the profile stays for alice and only bob's value is removed.
            if (bindings.length() > 1) {
                Log.L.debug(() -> "There is more than one username binding to our cab: " + bindings.toString());
                return ssoRTK.delUserParam(ssoUID, username);
            } else {
                Log.L.debug(() -> "There only one binding to our cab: " + bindings.toString() + ". Delete user: " + username);
                // For ["bob"] the value is removed first, and the profile is deleted only if that
                // succeeded, so a failed unbind never deletes the user. The result of delUser is
                // what gets returned.
                Result<HttpResponseHolder, Throwable> delUserParamResponse = ssoRTK.delUserParam(ssoUID, username);
                if (delUserParamResponse.isOk()) {
                    return ssoRTK.delUser(ssoUID);
                }
                return delUserParamResponse;
            }
        }
    }
}
