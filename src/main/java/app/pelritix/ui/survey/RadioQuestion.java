/*
 * Shows a single-choice question as a radio group built at runtime from the question's answers and
 * posts the checked answer's id to the vote endpoint. The group's change listener records the
 * checked AnswerRadioButton in selectedButton, which getParams later reads for the id.
 * addAnswerButtons checks the first answer by default and reports the question valid, so the user
 * can submit without touching the list.
 */
package app.pelritix.ui.survey;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Answer;
import app.pelritix.data.Question;
import app.pelritix.parser.ResponseParser;
import app.pelritix.util.AnswerRadioButton;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.RequestManager;

import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RadioQuestion extends SurveyQuestion {
    private Context context;
    private Question question;

    private TextView questionText;
    private RadioGroup answerGroup;
    /**
     * Set only by the group's change listener; its attached answer supplies the id sent on submit.
     */
    private AnswerRadioButton selectedButton;

    public RadioQuestion(Context context, Question question, SurveyCallback callback) {
        this.context = context;
        this.question = question;
        this.viewType = ViewType.SURVEY_VIEW_RADIO;
        this.callback = callback;
    }

    @Override
    public View createView() {
        View view = super.createView();

        //get TextView
        questionText = (TextView) view.findViewById(R.id.text_question);
        questionText.setText(question.getQuestion());

        //get RadioGroup
        answerGroup = (RadioGroup) view.findViewById(R.id.answer_group);

        // Registered before the buttons are added, so checking the first button during building
        // already sets selectedButton.
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The cast assumes the checked view is one of the AnswerRadioButtons added in
                // addAnswerButtons.
                selectedButton = (AnswerRadioButton) group.findViewById(checkedId);
            }
        });

        addAnswerButtons();
        return view;
    }

    private void addAnswerButtons() {
        // Dimension values come back in pixels for the current screen and are truncated to int.
        int leftPadding = (int) context.getResources().getDimension(R.dimen.answer_left_padding);
        int bottomMargin = (int) context.getResources().getDimension(R.dimen.answer_bottom_margin);
        int addedCount = 0;
        // Buttons are added in the order of question.getAnswers().
        for (Answer answer : question.getAnswers()) {
            AnswerRadioButton button = new AnswerRadioButton(context);
            // Attaching the Answer lets the selected button give back its id when the vote is
            // sent.
            button.setAnswerData(answer);
            button.setTextColor(context.getResources().getColor(R.color.text_black));
            button.setText(answer.getAnswer());
            button.setButtonDrawable(R.drawable.selector_radio);
            button.setPadding(leftPadding, 0, 0, 0);
            // Group children take RadioGroup.LayoutParams; the bottom margin spaces each answer
            // from the next.
            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, bottomMargin);
            answerGroup.addView(button, params);

            // Checked after addView so the group sees the change and fires its listener; with
            // answers A, B and C, only A starts checked.
            if (addedCount == 0) {
                button.setChecked(true);
            }
            addedCount++;
        }
        // Reported valid because a default answer is already checked.
        reportStatus(true);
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
                                Logger.logDebug("SurveySurveyViewRadioQuestion", "submitAnswer onResponse");
                                Logger.logDebug("SurveySurveyViewRadioQuestion", " "+response);
                                try {
                                    // A server success passes the question; a rejection fails it.
                                    if (ResponseParser.isSuccess(response)) {
                                        reportResult(true);
                                    } else {
                                        reportResult(false);
                                    }
                                } catch (JSONException e) {
                                    showError(R.string.error_msg_generic);
                                }

                                // Runs after every branch, so progress is hidden once a reply
                                // arrives.
                                setLoading(false);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.logDebug("SurveySurveyViewRadioQuestion", "doRegister onErrorResponse");
                                Logger.logDebug("SurveySurveyViewRadioQuestion", "VolleyError "+error.getMessage());
                                // A network or HTTP failure shows the generic error and reports no
                                // result.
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
                        params.put("votetype", Question.QuestionType.QUESTION_RADIO_TYPE.getLabel());
                        // Exactly one answers[] value is sent: the id of the button the group last
                        // reported as checked.
                        params.put("answers[]", String.valueOf(selectedButton.getAnswerData().getId()));
                        return params;
                    }
                }
        );
    }
}
