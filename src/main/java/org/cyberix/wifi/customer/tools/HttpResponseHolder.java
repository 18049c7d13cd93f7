/*
 * Wraps an HTTP response as a parsed JSON body plus its status line, so callers always get a
 * non-null JSONObject whatever the body held. create reads the entity once, then falls back step
 * by step from object to array to empty object. createEmpty makes a synthetic HTTP/1.1 200
 * response with an empty body. Instances do not change after construction.
 */
package org.cyberix.wifi.customer.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;
import org.cyberix.wifi.customer.logging.Log;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResponseHolder {

  private final JSONObject responseBody;
  private final StatusLine statusLine;

  private HttpResponseHolder(JSONObject responseBody, StatusLine statusLine) {
    this.responseBody = responseBody;
    this.statusLine = statusLine;
  }


  public static HttpResponseHolder create(HttpResponse response) {
    String responseString;
    JSONObject responseBody;
    try {
      // A missing entity or a read failure yields an empty body but keeps the real status line.
      responseString = EntityUtils.toString(response.getEntity(),
          StandardCharsets.UTF_8.name());
    } catch (IOException | IllegalArgumentException e) {
      Log.L.debug(() -> "Empty body");
      JSONObject emptyBody = new JSONObject();
      return new HttpResponseHolder(emptyBody, response.getStatusLine());
    }
    try {
      Log.L.debug(() -> "Response body as string: " + responseString);
      // Text such as an HTML page or an empty string fails both parses and ends in the empty
      // object below.
      responseBody = new JSONObject(responseString);
      return new HttpResponseHolder(responseBody, response.getStatusLine());
    } catch (JSONException e) {
      Log.L.debug(() -> "It's not JSONObject");
      try {
        // A top-level array is stored under the key "array", so callers read it with
        // getResponseBody().getJSONArray("array").
        JSONArray responseArray = new JSONArray(responseString);
        // Workaround to provide JSONArray through JSONObject holder
        responseBody = new JSONObject();
        responseBody.put("array", responseArray);
        return new HttpResponseHolder(responseBody, response.getStatusLine());
      } catch (JSONException e1) {
        Log.L.debug(() -> "It's neither JSONObject or JSONArray. Return empty response holder.");
        //To return positive response
        JSONObject emptyBody = new JSONObject();
        return new HttpResponseHolder(emptyBody, response.getStatusLine());
      }
    }
  }

  public static HttpResponseHolder createEmpty() {
    return new HttpResponseHolder(new JSONObject(),
        new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1),
            200, "Ok"));
  }

  public JSONObject getResponseBody() {
    return responseBody;
  }

  public StatusLine getStatusLine() {
    return statusLine;
  }
}
