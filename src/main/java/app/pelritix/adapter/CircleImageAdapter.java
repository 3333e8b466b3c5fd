/*
 * Shows Category items in a grid as a name under a round image, choosing one of two bundled
 * drawables by whether the category has subcategories. Cells are inflated only when none is
 * recycled, and their views are cached in a holder kept as the view's tag.
 */
package app.pelritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.data.Category;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CircleImageAdapter extends ArrayAdapter<Category> {

    private Context context;

    public CircleImageAdapter(Context context, int resource, List<Category> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_grid_circle_image, parent, false);

            CircleViewHolder holder = new CircleViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_circle);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.circleimageview);
            convertView.setTag(holder);
        }

        CircleViewHolder holder = (CircleViewHolder) convertView.getTag();
        Category item = getItem(position);

        holder.title.setText(item.getCategoryName());

        // A null list and an empty list both fall to the second drawable; for example a category
        // with three subcategories gets the category drawable, and one with none gets the revenue
        // drawable.
        if((item.getSubcategories() != null) && (item.getSubcategories().size() != 0))
            holder.avatar.setImageResource(R.drawable.category);
        else
            holder.avatar.setImageResource(R.drawable.revenue);

        return convertView;
    }

    private static class CircleViewHolder {
        private CircleImageView avatar;
        private TextView title;
    }
}
