/*
 * Turns a JSON array response into Playlist objects, each with an optional nested list of
 * VideoData. Playlist id, title and thumbnail are required on every element. Any missing key or
 * non-object element throws JSONException, which aborts the whole parse and returns no partial
 * list.
 */
package app.pelritix.parser;

import app.pelritix.data.Playlist;
import app.pelritix.data.VideoData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistParser extends ResponseParser {


    public List<Playlist> parsePlaylists(String response) throws JSONException {
        List<Playlist> playlists = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Playlist playlist = new Playlist();
            playlist.setPlaylistId(jsonObject.getString("playlist_id"));
            playlist.setTitle(jsonObject.getString("title"));
            playlist.setThumbnail(jsonObject.getString("thumbnail"));
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the playlist's videos null instead of empty.
            if (!jsonObject.isNull("videos")) {
                ArrayList<VideoData> videos = new ArrayList<>();
                JSONArray videoArray = jsonObject.getJSONArray("videos");
                for (int j = 0; j < videoArray.length(); j++) {
                    JSONObject videoJson = videoArray.getJSONObject(j);
                    VideoData videoData = new VideoData();
                    // Each video needs video_id, title and url; if any is missing, the whole parse
                    // fails, including playlists already built.
                    videoData.setVideoId(videoJson.getString("video_id"));
                    videoData.setTitle(videoJson.getString("title"));
                    videoData.setUrl(videoJson.getString("url"));
                    videos.add(videoData);
                }
                playlist.setVideos(videos);
            }
            playlists.add(playlist);
        }
        return playlists;
    }
}
