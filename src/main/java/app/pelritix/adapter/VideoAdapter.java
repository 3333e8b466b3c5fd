/*
 * Shows VideoData items in a grid with a title, a thumbnail and a play button. For each bind it
 * decides by URL which of two image views to use: YouTube links get a derived thumbnail URL loaded
 * through the application's Volley loader, while other URLs go to the ImageFetcher passed in by
 * the caller. The play button carries its row position as a tag and shares one click listener
 * supplied by the caller, which can tell rows apart by that tag.
 */
package app.pelritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.data.VideoData;
import app.pelritix.util.YouTubeUtil;
import app.pelritix.util.image.ImageFetcher;
import app.pelritix.util.image.RecyclingImageView;

import com.mopub.volley.toolbox.NetworkImageView;

import java.util.List;

public class VideoAdapter extends ArrayAdapter<VideoData> {
    private Context context;
    /**
     * Supplied by the caller and used only for URLs that are not YouTube links.
     */
    private ImageFetcher imageLoader;
    private View.OnClickListener clickListener;

    public VideoAdapter(Context context, int resource, List<VideoData> objects, ImageFetcher imageLoader, View.OnClickListener clickListener) {
        super(context, resource, objects);

        this.context = context;
        this.clickListener = clickListener;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_grid_video, parent, false);

            VideoViewHolder holder = new VideoViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.imageview_thumbnail);
            holder.networkImage = (NetworkImageView) convertView.findViewById(R.id.networkimageview);
            holder.playButton = (ImageView) convertView.findViewById(R.id.imageview_play);

            convertView.setTag(holder);
        }

        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
        VideoData item = getItem(position);

        // Both visibilities are set in each branch because a recycled cell may still show the
        // other image view from its previous video.
        if(YouTubeUtil.isYouTubeUrl(item.getUrl())) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.networkImage.setVisibility(View.VISIBLE);
            holder.networkImage.setImageUrl(YouTubeUtil.getThumbnailUrl(item.getUrl()), JustRewardApplication.getInstance().getImageLoader());
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.networkImage.setVisibility(View.GONE);
            imageLoader.loadImage(item.getUrl(), holder.thumbnail);
        }

        holder.title.setText(item.getTitle());

        // The tag is refreshed on every bind so a recycled button reports its current position to
        // the shared listener.
        holder.playButton.setTag(position);
        holder.playButton.setOnClickListener(clickListener);

        return convertView;
    }

    private static class VideoViewHolder {
        private RecyclingImageView thumbnail;
        private NetworkImageView networkImage;
        private TextView title;
        private ImageView playButton;
    }
}
