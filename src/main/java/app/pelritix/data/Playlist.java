/*
 * Holds one playlist parsed by PlaylistParser: an id (set only, with no getter), a title, a
 * thumbnail and its list of videos.
 */
package app.pelritix.data;

import java.util.ArrayList;

public class Playlist {

    private String playlistId;

    private String title;

    private String thumbnail;

    /**
     * Null when the playlist JSON has no videos key or it is JSON null, because PlaylistParser
     * sets it only in that case.
     */
    private ArrayList<VideoData> videos;



    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ArrayList<VideoData> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoData> videos) {
        this.videos = videos;
    }
}
