// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main looper, the
// asked fields (id, name, email, picture) of the token's account; no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the Graph API, nothing is fetched: the reply is built from the token, and a null
     * token gives a null object with an empty response.
     */
    public void executeAsync() {
        final JSONObject object = accessToken == null ? null : buildMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse());
                }
            }
        });
    }

    private JSONObject buildMe() {
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if ("id".equals(field)) {
                    me.put("id", accessToken.userId);
                } else if ("name".equals(field) && accessToken.name != null) {
                    me.put("name", accessToken.name);
                } else if ("email".equals(field) && accessToken.email != null) {
                    me.put("email", accessToken.email);
                } else if ("picture".equals(field)) {
                    // The picture URL is always empty here, whereas the Graph API returns an image
                    // link.
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
