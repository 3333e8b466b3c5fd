/*
 * Shows a single-choice question whose answers are images in a list, and posts the chosen answer's
 * id to the vote endpoint. The adapter calls back on each change so the host learns whether an
 * item is selected. Unlike the other question types here, a successful vote hands the selected
 * answer back through reportAnswers, so the host can see which image was picked.
 */
package app.pelritix.ui.survey;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.adapter.ImageRadioAdapter;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Answer;
import app.pelritix.data.Question;
import app.pelritix.parser.ResponseParser;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.RequestManager;

import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ImageQuestion extends SurveyQuestion {
    private Context context;
    private Question question;

    private ListView listView;
    private TextView questionText;
    private ImageRadioAdapter imageAdapter;

    public ImageQuestion(Context context, Question question, SurveyCallback callback) {
        this.context = context;
        this.question = question;
        this.viewType = ViewType.SURVEY_VIEW_IMAGE;
        this.callback = callback;
    }

    @Override
    public View createView() {
        View view = super.createView();

        //get TextView
        questionText = (TextView) view.findViewById(R.id.text_question);
        questionText.setText(question.getQuestion());

        //get ListView
        listView = (ListView) view.findViewById(R.id.answer_list);
        imageAdapter = new ImageRadioAdapter(context, R.layout.list_item_image_answer, question.getAnswers(),
                new AnswerChangeListener() {
                    @Override
                    public void onAnswerChanged() {
                        // Valid exactly when the adapter holds a selection; null means nothing has
                        // been picked yet.
                        Answer selectedAnswer = imageAdapter.getSelectedItem();
                        reportStatus(selectedAnswer != null);
                    }
                });
        listView.setAdapter(imageAdapter);

        // Makes the list draw the answers the adapter was just given.
        imageAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void submitAnswer() {
        // Progress is shown before queuing and cleared in both listeners.
        setLoading(true);
        RequestManager.getInstance().getRequestQueue().add(
                new NoCacheStringRequest(Request.Method.POST, ApiUrls.getVoteUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.logDebug("SurveySurveyViewImageQuestion", "submitAnswer onResponse");
                                Logger.logDebug("SurveySurveyViewImageQuestion", " "+response);
                                try {
                                    // On success the single selected answer is wrapped in a
                                    // one-item list and sent with the pass flag.
                                    if (ResponseParser.isSuccess(response)) {
                                        List<Answer> answers = new ArrayList<>();
                                        answers.add(imageAdapter.getSelectedItem());
                                        reportAnswers(true, answers);
                                    } else {
                                        // A rejection from the server fails the question without
                                        // answers.
                                        reportResult(false);
                                    }
                                } catch (JSONException e) {
                                    showError(R.string.error_msg_generic);
                                }
                                // Runs after the try block whatever its outcome, so progress is
                                // hidden once a reply arrives.
                                setLoading(false);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.logDebug("SurveySurveyViewImageQuestion", "doRegister onErrorResponse");
                                Logger.logDebug("SurveySurveyViewImageQuestion", "VolleyError "+error.getMessage());
                                // Network or HTTP failures report no result, only the generic
                                // error, and then clear progress.
                                showError(R.string.error_msg_generic);
                                setLoading(false);
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("point", String.valueOf(question.getPoint()));
                        params.put("uid", getSession().getUid());
                        params.put("token", getSession().getToken());
                        params.put("qid", String.valueOf(question.getQid()));
                        params.put("votetype", Question.QuestionType.QUESTION_IMAGE_TYPE.getLabel());

                        // With no selection the image_name key is left out entirely rather than
                        // sent empty.
                        Answer selectedItem = imageAdapter.getSelectedItem();
                        if (selectedItem != null) {
                            // The value sent is the answer id, for example 12 for an answer whose
                            // id is 12.
                            params.put("image_name", String.valueOf(selectedItem.getId()));
                        }
                        return params;
                    }
                }
        );
    }
}
