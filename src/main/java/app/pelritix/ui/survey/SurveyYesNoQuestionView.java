/*
 * Shows a yes/no survey question, keeps the chosen option as the string "Yes" or "No", and posts
 * it to the vote endpoint. The answer starts as "Yes", so createView marks the question answerable
 * straight away instead of waiting for a selection. submitAnswer uses the same request, loading
 * and result handling as the text question. It differs only in the vote type label and the yesno
 * parameter.
 */
package app.pelritix.ui.survey;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Question;
import app.pelritix.parser.ResponseParser;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.RequestManager;

import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Yes / No question view
 */
public class SurveyYesNoQuestionView extends SurveyQuestion {

    /* Context */
    private Context context;

    /* Question */
    private Question question;

    /* Views References */
    private TextView questionText;
    private RadioGroup answerGroup;

    /* Answer */
    private String answer = "Yes";

    public SurveyYesNoQuestionView(Context context, Question question, SurveyCallback callback) {
        this.context = context;
        this.question = question;
        this.viewType = ViewType.SURVEY_VIEW_YESNO;
        this.callback = callback;
    }

    @Override
    public View createView() {
        View v = super.createView();

        // The layout comes from the superclass and must contain the question text and radio group
        // ids, or the calls on these views fail.
        questionText = (TextView)v.findViewById(R.id.survey_question_text);
        questionText.setText(question.getQuestion());

        answerGroup = (RadioGroup)v.findViewById(R.id.answer_yesno);
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the yes option maps to "No". This includes -1, which
                // RadioGroup passes when its selection is cleared.
                if ( checkedId == R.id.yes_option) {
                    answer = "Yes";
                }
                else {
                    answer = "No";
                }
            }
        });

        // Called once here rather than in the listener, because a default answer exists before the
        // user touches the group.
        reportStatus(true);

        return v;
    }

    @Override
    public void submitAnswer() {
        /* Set Loading */
        setLoading(true);

        /* Submit */
        NoCacheStringRequest voteRequest = new NoCacheStringRequest(Request.Method.POST,
                ApiUrls.getVoteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.logDebug("SurveySurveyViewYesNoQuestion", "submitAnswer onResponse");
                        Logger.logDebug("SurveySurveyViewYesNoQuestion", " " + response);

                        // A response that isSuccess accepts reports true, and one it rejects
                        // reports false. If parsing throws JSONException, only an error is shown
                        // and no result is reported.
                        try {
                            if (ResponseParser.isSuccess(response)) {
                                reportResult(true);
                            }
                            else {
                                reportResult(false);
                            }
                        } catch (JSONException e) {
                            showError(R.string.error_ads_unavailable);
                        }

                        // Runs after the try whichever branch ran, so the loading state is cleared
                        // after every parsed or unparsed response.
                        setLoading(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logDebug("SurveySurveyViewYesNoQuestion", "doRegister onErrorResponse");
                        Logger.logDebug("SurveySurveyViewYesNoQuestion", "VolleyError " + error.getMessage());
                        // Transport failures reuse the same error message and report no result.
                        showError(R.string.error_ads_unavailable);
                        setLoading(false);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds this when it creates the POST body, so the answer sent is
                // whichever option is selected at send time.
                Map<String, String> paramMap = new HashMap<>();

                paramMap.put("point", String.valueOf(question.getPoint()));
                paramMap.put("uid", getSession().getUid());
                paramMap.put("token", getSession().getToken());
                paramMap.put("qid", String.valueOf(question.getQid()));
                paramMap.put("votetype", Question.QuestionType.QUESTION_YESNO_TYPE.getLabel());
                // If the group was never touched, this sends the default "Yes".
                paramMap.put("yesno", answer);

                return paramMap;
            }
        };

        RequestManager.getInstance().getRequestQueue().add(voteRequest);
    }
}
