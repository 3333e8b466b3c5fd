/*
 * Shows survey answers as a checklist and tracks which answers are ticked in its own selection
 * list, which callers read through getSelectedItems. Each row's box carries its list position as a
 * tag, and the shared change handler uses it to find the Answer, adds or removes it by id, and
 * then tells the AnswerChangeListener. getView redraws every row's tick from the selection list,
 * so ticks survive row recycling.
 */
package app.pelritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.pelritix.R;
import app.pelritix.data.Answer;
import app.pelritix.ui.survey.SurveyQuestion;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxAdapter extends ArrayAdapter<Answer>{

    private Context context;
    /**
     * Selected answers in the order they were ticked; each id appears at most once.
     */
    private List<Answer> selectedItems;
    private SurveyQuestion.AnswerChangeListener listener;

    public CheckBoxAdapter(Context context, int resource, List<Answer> objects, SurveyQuestion.AnswerChangeListener listener) {
        super(context, resource, objects);

        this.context = context;
        selectedItems = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_text, parent, false);

            CheckViewHolder holder = new CheckViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_answer);
            // One handler is attached per inflated row, and it reads the position from the tag
            // when the event fires, so it stays correct after the row is rebound to another
            // answer.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = Integer.parseInt(String.valueOf(buttonView.getTag()));
                    Answer selectedItem = getItem(position);

                    if(isChecked)
                        addSelected(selectedItem);
                    else
                        removeSelected(selectedItem);

                    // Fires on every state change, including when getView's setChecked flips a
                    // recycled box, so the listener can be called during scrolling while the
                    // selection stays the same.
                    listener.onAnswerChanged();
                }
            });

            convertView.setTag(holder);
        }

        CheckViewHolder holder = (CheckViewHolder) convertView.getTag();
        Answer item = getItem(position);
        holder.checkBox.setText(item.getAnswer());
        // A recycled row takes its new position before its box shows that answer's state.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(selectedItems.contains(item));

        return convertView;
    }

    /**
     * Returns the adapter's own list rather than a copy, so later ticks show up in it and edits by
     * the caller change what getView draws.
     */
    public List<Answer> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Skips items whose id is already present, so a box re-checked while rebinding never adds a
     * duplicate.
     */
    private void addSelected(Answer item) {
        boolean exist = false;

        for(Answer answer : selectedItems) {
            if(answer.getId() == item.getId()) {
                exist = true;
                break;
            }
        }

        if(!exist)
            selectedItems.add(item);
    }

    /**
     * Removes only the first entry with the same id; nothing happens when none matches.
     */
    private void removeSelected(Answer item) {
        for(int i = 0; i < selectedItems.size(); i++) {
            if(selectedItems.get(i).getId() == item.getId()) {
                selectedItems.remove(i);
                break;
            }
        }
    }

    private static class CheckViewHolder {
        private CheckBox checkBox;
    }
}
