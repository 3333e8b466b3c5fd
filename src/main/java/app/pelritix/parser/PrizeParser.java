/*
 * Builds a list of Prize objects from a JSON array response, one for each element in array order.
 */
package app.pelritix.parser;

import app.pelritix.data.Prize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeParser extends ResponseParser {

    public List<Prize> parsePrizes(String response) throws JSONException {
        List<Prize> prizes = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Prize prize = new Prize();
            prize.setName(jsonObject.getString("name"));
            // getInt also accepts a numeric string such as "5", but a missing key or a non-numeric
            // value throws and discards every prize parsed so far.
            prize.setId(jsonObject.getInt("id"));
            prize.setPoint(jsonObject.getInt("point"));
            prize.setValue(jsonObject.getInt("value"));
            prizes.add(prize);
        }
        return prizes;
    }
}
