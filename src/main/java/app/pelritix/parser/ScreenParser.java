/*
 * Converts a JSON array response into Screen objects in array order, reading screen_number, id and
 * screen_description from each element.
 */
package app.pelritix.parser;

import app.pelritix.data.Screen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenParser extends ResponseParser {


    public List<Screen> parseScreens(String response) throws JSONException {
        List<Screen> screens = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Screen screen = new Screen();
            // A missing or non-numeric required key throws JSONException, and the screens already
            // parsed are lost.
            screen.setScreenNumber(jsonObject.getInt("screen_number"));
            screen.setId(jsonObject.getInt("id"));
            screen.setDescription(jsonObject.getString("screen_description"));
            screens.add(screen);
        }
        return screens;
    }
}
