/*
 * Shows a free-text number question and posts what was typed to the vote endpoint. A text watcher
 * reports the answer valid while the field is non-empty; the text goes to the server unchanged.
 * submitAnswer shows progress, queues a POST made from form parameters, and the listeners turn the
 * reply or a network failure into a report and an error message through the base class helpers.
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

public class NumberQuestion extends SurveyQuestion {
    private Context context;
    private Question question;

    private TextView questionText;
    private EditText answerInput;

    public NumberQuestion(Context context, Question question, SurveyCallback callback) {
        this.context = context;
        this.question = question;
        this.viewType = ViewType.SURVEY_VIEW_NUMBER;
        this.callback = callback;
    }

    @Override
    public View createView() {
        View view = super.createView();

        //get TextView
        questionText = (TextView) view.findViewById(R.id.text_question);
        questionText.setText(question.getQuestion());

        //get EditText
        answerInput = (EditText) view.findViewById(R.id.input_answer);
        // This watcher is the only place validity is reported, so no status reaches the host until
        // the field is first edited.
        answerInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                // Any non-empty text counts as valid, for example 12 or a single space; an empty
                // field reports invalid.
                reportStatus(text.length() > 0);
            }
        });
        return view;
    }

    @Override
    public void submitAnswer() {
        // Progress is turned on here and off in whichever listener handles the reply.
        setLoading(true);
        RequestManager.getInstance().getRequestQueue().add(
                new NoCacheStringRequest(Request.Method.POST, ApiUrls.getVoteUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.logDebug("SurveySurveyViewNumberQuestion", "submitAnswer onResponse");
                                Logger.logDebug("SurveySurveyViewNumberQuestion", " "+response);
                                try {
                                    // A server success passes the question; a server rejection
                                    // fails it.
                                    if (ResponseParser.isSuccess(response)) {
                                        reportResult(true);
                                    } else {
                                        reportResult(false);
                                    }
                                } catch (JSONException e) {
                                    showError(R.string.error_msg_generic);
                                }

                                // Runs after both the parsed and the error branch, so progress
                                // always ends once a reply arrives.
                                setLoading(false);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a transport failure only the generic error is shown; no
                                // result is reported.
                                Logger.logDebug("SurveySurveyViewNumberQuestion", "doRegister onErrorResponse");
                                Logger.logDebug("SurveySurveyViewNumberQuestion", "VolleyError "+error.getMessage());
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
                        params.put("votetype", Question.QuestionType.QUESTION_NUMBER_TYPE.getLabel());
                        // The answer goes out as the textinput value, exactly as typed.
                        params.put("textinput", answerInput.getText().toString());
                        return params;
                    }
                }
        );
    }
}
