/*
 * Static helpers that read the shared status fields success, message and uid from a JSON object
 * response; the other parsers extend this class. Each call parses the string again.
 */
package app.pelritix.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static boolean isSuccess(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        return jsonObject.getBoolean("success");
    }

    public static String getMessage(String response) throws JSONException {
        return new JSONObject(response).getString("message");
    }

    public static String getUid(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Returns an empty string instead of throwing when uid is missing or JSON null.
        return jsonObject.isNull("uid") ? "" : jsonObject.getString("uid");
    }
}
