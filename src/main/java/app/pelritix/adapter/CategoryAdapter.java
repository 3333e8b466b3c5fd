/*
 * Binds a list of Playlist items to grid cells, each showing the playlist title and a thumbnail
 * fetched by URL through the application-wide Volley image loader. getView inflates a cell only
 * when no recycled view is given, caches its two child views in a holder stored as the view's tag,
 * and then rebinds that holder on every call.
 */
package app.pelritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.data.Playlist;

import com.mopub.volley.toolbox.NetworkImageView;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Playlist> {

    private Context context;

    public CategoryAdapter(Context context, int resource, List<Playlist> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only fresh cells are inflated and searched with findViewById; a recycled convertView
        // already carries its holder, so each cell's lookups run once.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_grid_category, parent, false);

            CategoryViewHolder holder = new CategoryViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_category);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.imageview_category);
            convertView.setTag(holder);
        }

        CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
        Playlist item = getItem(position);

        holder.title.setText(item.getTitle());

        // The image URL and error drawable are set on every bind, because a recycled cell may
        // still hold the previous playlist's image settings.
        holder.image.setImageUrl(item.getThumbnail(), JustRewardApplication.getInstance().getImageLoader());
        holder.image.setErrorImageResId(R.drawable.bg_error);

        return convertView;
    }

    private static class CategoryViewHolder {
        private NetworkImageView image;
        private TextView title;
    }
}
