/*
 * Looks up one login on the SSO service in the background and shows the outcome: the status code,
 * an expandable tree of the JSON reply, an error message when the code is not 200, and a button
 * that swaps the tree for the raw JSON text. checkLogin shows the dialog, starts the lookup
 * through ClassLoaderAwareAsyncExecutor and keeps the returned future. The worker turns any thrown
 * error into a Result and then updates the components inside UI.access. treeFromJsonAppender and
 * treeFromJsonArrayAppender recurse over the reply to fill the tree, using caption strings as item
 * ids. Closing the window triggers windowClose, which cancels the stored future if it is still
 * running.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.Tree;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.async.ClassLoaderAwareAsyncExecutor;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.rtk.SSORTKAbstract;
import org.json.JSONArray;
import org.json.JSONObject;

public class SsoUserCheckDialog extends SimpleDialog implements Window.CloseListener {
    private final Label statusLabel = new Label();
    private final Label errorLabel = new Label();
    private final Label spinnerLabel = new Label();
    private final TextArea syncSsoTextArea;
    private final Tree jsonTreeData;
    private final Button showJsonBtn = new Button();

    /**
     * Holds the lookup started by the latest checkLogin call; it is null until a non-empty login
     * is checked, and each call replaces it, so windowClose can cancel only the most recent one.
     */
    private CompletableFuture<Void> ssoRequestFuture;

    public SsoUserCheckDialog(String dialogTitle) {
        super(dialogTitle, null);
        // All three are hidden, so the dialog only reports a result and offers no OK or Cancel
        // action.
        setOkButtonVisibile(false);
        setCancelButtonVisibile(false);
        setFooterVisible(false);
        final ComponentContainer content = getDialogContent();
        final VerticalLayout vertPanel = new VerticalLayout();
        vertPanel.setSpacing(true);

        // The status label starts visible; the error label appears only for a non-200 reply.
        statusLabel.setVisible(true);
        errorLabel.setVisible(false);

        // The spinner shows from the start and is hidden only after the worker has finished,
        // whatever the outcome.
        spinnerLabel.setStyleName("spinner");
        spinnerLabel.setVisible(true);

        // The tree stays hidden until a 200 reply fills it, and items cannot be selected, so it is
        // for reading only.
        jsonTreeData = new Tree();
        jsonTreeData.setWidth("500px");
        jsonTreeData.setHeightUndefined();
        jsonTreeData.setVisible(false);
        jsonTreeData.setSelectable(false);

        syncSsoTextArea = new TextArea();
        syncSsoTextArea.setRequired(false);
        syncSsoTextArea.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);
        syncSsoTextArea.setCaption(null);
        syncSsoTextArea.setWordwrap(false);
        syncSsoTextArea.setHeight("200px");
        syncSsoTextArea.setWidth("500px");
        syncSsoTextArea.setVisible(false);

        showJsonBtn.setIcon(FontAwesome.ALIGN_LEFT);
        showJsonBtn.setCaption(
                Msg.getMessage(
                        "view.users.sso.checkOnSSO.dialog.toJSON.button"
                )
        );
        showJsonBtn.setVisible(false);

        // The switch is one-way: the button hides itself and the tree, and the text area is made
        // read-only, with no control to go back. The intersection cast makes the lambda
        // serializable along with the component.
        showJsonBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            syncSsoTextArea.setVisible(true);
            showJsonBtn.setVisible(false);
            jsonTreeData.setVisible(false);
            syncSsoTextArea.setReadOnly(true);
        });

        vertPanel.addComponents(
                statusLabel,
                errorLabel,
                spinnerLabel,
                jsonTreeData,
                syncSsoTextArea,
                showJsonBtn
        );

        content.addComponent(vertPanel);
        // Lets the content take the size of its children, e.g. the 500px tree or text area.
        content.setSizeUndefined();

        // Registers the dialog itself so that windowClose runs when the user closes it.
        addCloseListener(this);
    }

    /**
     * A null or empty login does nothing at all, not even showing the dialog.
     */
    public void checkLogin(String userLogin) {
        if (StringUtils.isNotEmpty(userLogin)) {
            show();
            spinnerLabel.setVisible(true);
            Log.L.debug("Run async");
            // the worker fills the dialog under the session lock of its UI
            ssoRequestFuture = ClassLoaderAwareAsyncExecutor.runAsync(() -> {
                Result<HttpResponseHolder, Throwable> fetched;
                // try-with-resources closes the SSO client once the request returns. Any
                // throwable, including one from getInstance, is stored as Result.Err rather than
                // escaping the worker.
                try (SSORTKAbstract ssoRTK = SSORTKAbstract.getInstance()) {
                    Log.L.debug("Making request:");
                    // The login is lower-cased before it is sent, so "Admin" and "admin" give the
                    // same lookup.
                    fetched = ssoRTK.getUserByName(userLogin.toLowerCase());
                } catch (Throwable e) {
                    fetched = new Result.Err<>(e);
                }
                // Copied to a final local because fetched is assigned in two branches and the
                // lambda below can only capture an effectively final variable.
                final Result<HttpResponseHolder, Throwable> result = fetched;
                getUI().access(() -> {
                try {
                    // Rethrowing the carried error, of the lookup or of the request itself, sends
                    // it to the catch below, so it ends up in the status label like any other
                    // failure.
                    if (result.isErr()) {
                        throw result.getErr();
                    }
                    JSONObject jsonResponse = result.unwrap().getResponseBody();
                    int statusCode = result.unwrap().getStatusLine().getStatusCode();
                    Log.L.debug("Request result: %s", jsonResponse.toString(4));
                    // Only 200 counts as success. Any other code, e.g. 404, expects an
                    // "errorMessage" string in the body. If that key is missing, getString throws,
                    // the catch below shows the exception in the status label, and the error label
                    // stays hidden.
                    if (statusCode == 200) {
                        statusLabel.setValue(
                                Msg.getMessage(
                                        "view.users.sso.checkOnSSO.dialog.resultCode.label"
                                ) + statusCode
                        );
                        // A null parent makes the top-level keys root items of the tree.
                        treeFromJsonAppender(jsonTreeData, jsonResponse, null);
                        jsonTreeData.setVisible(true);
                    } else {
                        String errorMessage = jsonResponse.getString("errorMessage");
                        statusLabel.setValue(
                                Msg.getMessage(
                                        "view.users.sso.checkOnSSO.dialog.resultCode.label"
                                ) + statusCode
                        );
                        errorLabel.setValue(
                                Msg.getMessage(
                                        "view.users.sso.checkOnSSO.dialog.errorMessage.label"
                                ) + errorMessage
                        );
                        errorLabel.setVisible(true);
                    }

                    // The raw text, indented by 2, is prepared for both the success and the error
                    // branch. It is not set when an exception is thrown, so in that case the
                    // button stays hidden.
                    syncSsoTextArea.setValue(jsonResponse.toString(2));
                    showJsonBtn.setVisible(true);

                } catch (Throwable e) {
                    // Overwrites any status already set with the exception's toString.
                    statusLabel.setValue("Error: " + e);
                    Log.L.error("Error: ", e);
                }
                // Placed after the try/catch so the spinner is hidden on success and on failure
                // alike.
                spinnerLabel.setVisible(false);
                Log.L.debug("making UI push");
                // Inside access, UI.getCurrent() is the UI being updated; pushing sends the
                // changes made above to the browser without waiting for a client request.
                UI.getCurrent().getPushConnection().push();
                Log.L.debug("Finish Async");
                });
            });
            Log.L.debug("Method end");
        }
    }

    @Override
    public void windowClose(Window.CloseEvent e) {
        // Does nothing when no lookup was started or it has already completed.
        if (ssoRequestFuture != null && !ssoRequestFuture.isDone()) {
            Log.L.debug("Closing request task");
            ssoRequestFuture.cancel(true);
        }
    }

    /**
     * Each array element becomes a leaf whose id and caption are the parent's caption followed by
     * the element's string, e.g. "roles: " plus "admin" gives "roles: admin". Nested objects or
     * arrays inside the array are shown as their JSON text, not expanded. Two equal elements
     * produce the same id and so appear as one item.
     */
    private void treeFromJsonArrayAppender(Tree tree, JSONArray jsonArray, String childValue) {
        jsonArray.forEach(e -> {
            Log.L.debug("Child value: " + childValue);
            Log.L.debug("Value in Array: " + e);
            Log.L.debug("Value Class: " + e.getClass().getName());
            final String itemStr = childValue + e;
            Log.L.debug("Item String: " + itemStr);
            tree.addItem(itemStr);
            if (StringUtils.isNotEmpty(childValue)) {
                tree.setParent(itemStr, childValue);
            }
            tree.setChildrenAllowed(itemStr, false);
        });
    }

    /**
     * Walks the object's keys in the order keySet yields them. Object and array values become
     * expandable nodes captioned "key: " and recurse with that caption as the parent id. Any other
     * value becomes a leaf "key: value". Because ids are the captions themselves, a parent is
     * identified by its caption string.
     */
    private void treeFromJsonAppender(Tree tree, JSONObject jsonObject, String childValue) {
        jsonObject.keySet().forEach(e -> {
            Object obj = jsonObject.get(e);
            if (obj instanceof JSONObject jsonObj) {
                Log.L.debug("Its a JSON object: " + obj);
                final String itemStr = e + ": ";
                tree.addItem(itemStr);
                if (StringUtils.isNotEmpty(childValue)) {
                    tree.setParent(itemStr, childValue);
                }
                tree.setChildrenAllowed(itemStr, true);
                treeFromJsonAppender(tree, jsonObj, itemStr);
            } else if (obj instanceof JSONArray jsonArray) {
                Log.L.debug("Its a JSON array object: " + obj);
                final String itemStr = e + ": ";
                tree.addItem(itemStr);
                if (StringUtils.isNotEmpty(childValue)) {
                    tree.setParent(itemStr, childValue);
                }
                tree.setChildrenAllowed(itemStr, true);
                treeFromJsonArrayAppender(tree, jsonArray, itemStr);
            } else {
                Log.L.debug("Its something else: " + obj);
                final String itemStr = e + ": " + obj;
                // A leaf equal to one already in the tree gets a generated id, so both stay shown.
                Object itemId = itemStr;
                if (tree.containsId(itemStr)) {
                    itemId = tree.addItem();
                } else {
                    tree.addItem(itemStr);
                }
                // The caption is set explicitly so that a generated id still shows the same "key:
                // value" text instead of the id.
                tree.setItemCaption(itemId, itemStr);
                if (StringUtils.isNotEmpty(childValue)) {
                    tree.setParent(itemId, childValue);
                }
                // Leaves cannot be expanded; only object and array nodes allow children.
                tree.setChildrenAllowed(itemId, false);
            }
        });
    }
}
