/*
 * Shows a free-text survey question and posts the typed answer to the vote endpoint. createView
 * fills the layout from the superclass with the question text. It also watches the input and tells
 * the superclass through reportStatus whether anything has been typed. submitAnswer sets a loading
 * state, queues a Volley POST, and each listener clears that state again; only a response that
 * isSuccess can judge reaches reportResult. createView must run before submitAnswer, because the
 * input field it assigns is read when the request body is built.
 */
package app.pelritix.ui.survey;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
 * Text input question view
 */
public class SurveyTextQuestionView extends SurveyQuestion {

    /* Context */
    private Context context;

    /* Question */
    private Question question;

    /* Views References */
    private TextView questionText;
    private EditText answerInput;

    public SurveyTextQuestionView(Context context, Question question, SurveyCallback callback) {
        this.context = context;
        this.question = question;
        this.viewType = ViewType.SURVEY_VIEW_TEXT;
        this.callback = callback;
    }

    @Override
    public View createView() {
        // The superclass supplies the view. Both findViewById lookups below expect it to contain
        // these ids; a missing id returns null, and the following setText or
        // addTextChangedListener call then throws.
        View v = super.createView();

        questionText = (TextView)v.findViewById(R.id.survey_question_text);
        questionText.setText(question.getQuestion());

        answerInput = (EditText)v.findViewById(R.id.answer_text_edit);
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length counts every character, so a single space already enables submission. For
                // example, typing "a" gives length 1 and reportStatus(true), and deleting it gives
                // length 0 and reportStatus(false). The watcher runs after each edit, so the
                // status follows the field.
                if (s.length() > 0) {
                    reportStatus(true);
                }
                else {
                    reportStatus(false);
                }
            }
        });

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
                        Logger.logDebug("SurveySurveyViewTextQuestion", "submitAnswer onResponse");
                        Logger.logDebug("SurveySurveyViewTextQuestion", " " + response);

                        // If isSuccess throws JSONException, an error is shown and no result is
                        // reported at all.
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

                        // Placed after the try so the loading state is cleared whichever branch
                        // ran, including the JSONException one.
                        setLoading(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logDebug("SurveySurveyViewTextQuestion", "doRegister onErrorResponse");
                        Logger.logDebug("SurveySurveyViewTextQuestion", "VolleyError " + error.getMessage());
                        // Transport and HTTP failures show the same message as an unreadable
                        // response and report no result.
                        showError(R.string.error_ads_unavailable);
                        setLoading(false);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the form-encoded POST body. The answer and
                // session values are therefore read at send time rather than when submitAnswer was
                // called, and a fresh map is built on each call.
                Map<String, String> paramMap = new HashMap<>();

                paramMap.put("point", String.valueOf(question.getPoint()));
                paramMap.put("uid", getSession().getUid());
                paramMap.put("token", getSession().getToken());
                paramMap.put("qid", String.valueOf(question.getQid()));
                paramMap.put("votetype", Question.QuestionType.QUESTION_TEXT_TYPE.getLabel());
                // The text is sent exactly as typed, without trimming.
                paramMap.put("textinput", answerInput.getText().toString());

                return paramMap;
            }
        };

        // Queuing starts the request asynchronously; submitAnswer returns at once and the outcome
        // arrives in one of the listeners above.
        RequestManager.getInstance().getRequestQueue().add(voteRequest);
    }
}
