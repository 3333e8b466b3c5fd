package app.pelritix.parser;

import app.pelritix.data.Badge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvOffersParser extends ResponseParser {

    /**
     * Reads {"success":true,"data":[{"id":1,"count":2,"label":"..."}]}, where "count" is the offer
     * type. A bare top-level array of the same objects is read too. Any missing key throws
     * JSONException and aborts the whole list.
     */
    public List<Badge> parseOffers(String response) throws JSONException {
        List<Badge> offers = new ArrayList<>();
        JSONArray jsonArray = response.trim().startsWith("[") ? new JSONArray(response)
                : new JSONObject(response).getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Badge badge = new Badge();
            badge.setId(jsonObject.getInt("id"));
            badge.setCount(jsonObject.getInt("count"));
            badge.setLabel(jsonObject.getString("label"));
            offers.add(badge);
        }
        return offers;
    }
}
