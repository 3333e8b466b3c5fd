/*
 * Shows Badge items in a grid as a label with an icon chosen from the badge's count value. Cells
 * are inflated only when no recycled view is supplied, with their views cached in a holder kept as
 * the tag, and each bind resets the icon before the switch sets it.
 */
package app.pelritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.data.Badge;

import java.util.List;

public class TypedIconAdapter extends ArrayAdapter<Badge> {

    private Context context;

    public TypedIconAdapter(Context context, int resource, List<Badge> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_grid_icon, parent, false);

            IconViewHolder holder = new IconViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_icon);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
            convertView.setTag(holder);
        }

        IconViewHolder holder = (IconViewHolder) convertView.getTag();
        Badge item = getItem(position);

        holder.title.setText(item.getLabel());

        // Types 1, 5 and 6 show the layout's icon, none: a reused cell is cleared first
        holder.icon.setImageDrawable(null);
        // Counts 2, 3 and 4 map to their own drawables, and any value outside 1 to 6, such as 0 or
        // 7, gets the category drawable; for example a count of 3 shows the certificate image.
        switch (item.getCount()) {
            case 1:
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.badge_type2);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.certificate);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.bg_error);
                break;
            case 5:
                break;
            case 6:
                break;
            // Negative counts also land here.
            default:
                holder.icon.setImageResource(R.drawable.category);
        }

        return convertView;
    }

    private static class IconViewHolder {
        private ImageView icon;
        private TextView title;
    }
}
