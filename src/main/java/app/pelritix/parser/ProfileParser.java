/*
 * Parses a single JSON object response into a Profile, copying each known key only when it is
 * present and not JSON null. Absent keys leave the defaults, so a response holding only point
 * yields a profile whose strings are all null. Malformed JSON or a value of the wrong type still
 * throws JSONException.
 */
package app.pelritix.parser;

import app.pelritix.data.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParser extends ResponseParser {


    public Profile parseProfile(String response) throws JSONException {
        Profile profile = new Profile();
        JSONObject jsonObject = new JSONObject(response);
        // The isNull guard avoids the exception getInt throws for a missing key; a string like
        // "12" still converts, while "abc" throws.
        if (!jsonObject.isNull("point")) {
            profile.setPoint(jsonObject.getInt("point"));
        }
        if (!jsonObject.isNull("survey")) {
            profile.setSurvey(jsonObject.getInt("survey"));
        }
        if (!jsonObject.isNull("name")) {
            profile.setName(jsonObject.getString("name"));
        }
        if (!jsonObject.isNull("email")) {
            profile.setEmail(jsonObject.getString("email"));
        }
        if (!jsonObject.isNull("token")) {
            profile.setToken(jsonObject.getString("token"));
        }
        if (!jsonObject.isNull("uid")) {
            profile.setUid(jsonObject.getString("uid"));
        }
        if (!jsonObject.isNull("phone")) {
            profile.setPhone(jsonObject.getString("phone"));
        }
        if (!jsonObject.isNull("avatar")) {
            profile.setAvatar(jsonObject.getString("avatar"));
        }
        if (!jsonObject.isNull("paypal_email")) {
            profile.setPaypalEmail(jsonObject.getString("paypal_email"));
        }
        return profile;
    }
}
