/*
 * Holds one video's id, title and link and flattens them into a Parcel so the item can be passed
 * between screens. The Parcel constructor and writeToParcel must use the same field order.
 */
package app.pelritix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a playlist. Parcelable, as lists and items travel in intents and fragment
 * arguments.
 */
public class VideoData implements Parcelable {

    private String videoId;
    private String title;
    private String url;

    public VideoData() {
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them: id, title, link. Reordering
     * either side silently swaps fields rather than failing.
     */
    protected VideoData(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        url = in.readString();
    }

    /**
     * Android finds this factory by name to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(url);
    }
}
