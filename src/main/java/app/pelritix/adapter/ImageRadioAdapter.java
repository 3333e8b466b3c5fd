/*
 * Lets the user pick one image answer from a list whose rows each hold a network image and a radio
 * button. The buttons sit in separate rows with no RadioGroup, so the adapter keeps single choice
 * itself: it remembers the chosen Answer and the button last checked, and when a new button is
 * checked it unchecks the old one and notifies the AnswerChangeListener. getView restores each
 * row's state from the remembered Answer. An answer such as a.png, without http, loads from the
 * host plus /app/uploads/a.png.
 */
package app.pelritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Answer;
import app.pelritix.ui.survey.SurveyQuestion;

import com.mopub.volley.toolbox.NetworkImageView;

import java.util.List;

public class ImageRadioAdapter extends ArrayAdapter<Answer> {

    /**
     * The button most recently checked; it is kept only so it can be unchecked when another answer
     * is chosen.
     */
    private RadioButton selectedButton;
    private Context context;
    /**
     * The chosen answer, null until the user picks one; unchecking a button never clears it.
     */
    private Answer selectedItem;
    private SurveyQuestion.AnswerChangeListener listener;

    public ImageRadioAdapter(Context context, int resource, List<Answer> objects, SurveyQuestion.AnswerChangeListener listener) {
        super(context, resource, objects);

        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_image, parent, false);

            RadioViewHolder holder = new RadioViewHolder();
            holder.image = (NetworkImageView) convertView.findViewById(R.id.imageview_answer);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radiobutton);

            holder.radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = Integer.parseInt(String.valueOf(buttonView.getTag()));
                    Answer selectedItem = getItem(position);

                    // Unchecked events are ignored, which also covers the one raised by
                    // selectedButton.setChecked(false) below.
                    if (isChecked) {
                        ImageRadioAdapter.this.selectedItem = selectedItem;
                        listener.onAnswerChanged();

                        if (selectedButton != null && selectedButton != buttonView)
                            selectedButton.setChecked(false);

                        selectedButton = (RadioButton) buttonView;
                    }
                }
            });

            convertView.setTag(holder);
        }

        RadioViewHolder holder = (RadioViewHolder) convertView.getTag();
        Answer item = getItem(position);
        // A recycled row takes its new position before its button shows whether that answer is
        // the chosen one.
        holder.radioButton.setTag(position);
        // Compares by reference with the remembered Answer; checking the chosen answer's row here
        // runs the handler again, which re-notifies the listener and makes this button the
        // remembered one.
        holder.radioButton.setChecked(item == selectedItem);

        // Relative image paths are resolved against the uploads folder
        if(!item.getAnswer().contains("http") && !item.getAnswer().contains("https"))
            holder.image.setImageUrl(ApiUrls.getHost().concat("/app/uploads/").concat(item.getAnswer()), JustRewardApplication.getInstance().getImageLoader());
        else
            holder.image.setImageUrl(item.getAnswer(), JustRewardApplication.getInstance().getImageLoader());

        return convertView;
    }

    /**
     * Returns null while nothing has been chosen.
     */
    public Answer getSelectedItem() {
        return selectedItem;
    }

    private static class RadioViewHolder {
        private NetworkImageView image;
        private RadioButton radioButton;
    }
}
