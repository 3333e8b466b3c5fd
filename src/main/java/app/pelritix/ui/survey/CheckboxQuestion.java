/*
 * Shows a multi-select question as a checkbox list and posts every checked answer to the vote
 * endpoint. The adapter's change listener keeps the host's submit state in step with the
 * selection, marking it valid while at least one answer is checked. submitAnswer shows progress,
 * queues the POST, and the response listener maps the server verdict to a pass or fail report
 * before hiding progress again.
 */
package app.pelritix.ui.survey;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.pelritix.R;
import app.pelritix.adapter.CheckBoxAdapter;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Answer;
import app.pelritix.data.Question;
import app.pelritix.parser.ResponseParser;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.QueryParams;
import app.pelritix.util.RequestManager;

import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.List;

import org.json.JSONException;

public class CheckboxQuestion extends SurveyQuestion {
    private Context context;
    private Question question;

    private TextView questionText;
    private ListView listView;
    private CheckBoxAdapter answerAdapter;

    public CheckboxQuestion(Context context, Question question, SurveyCallback callback) {
        this.context = context;
        this.question = question;
        this.viewType = ViewType.SURVEY_VIEW_CHECKBOX;
        this.callback = callback;
    }

    @Override
    public View createView() {
        View view = super.createView();

        questionText = (TextView) view.findViewById(R.id.text_question);
        questionText.setText(question.getQuestion());

        listView = (ListView) view.findViewById(R.id.answer_list);
        answerAdapter = new CheckBoxAdapter(context, R.layout.list_item_answer_check, question.getAnswers(),
                new AnswerChangeListener() {
                    @Override
                    public void onAnswerChanged() {
                        // The selection is read afresh on each change, so unchecking the last item
                        // reports invalid again.
                        List<Answer> selectedAnswers = answerAdapter.getSelectedItems();
                        reportStatus(!selectedAnswers.isEmpty());
                    }
                });
        listView.setAdapter(answerAdapter);

        // Refresh answers
        answerAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void submitAnswer() {
        setLoading(true);
        // createView must have run first, because the request body reads the adapter's current
        // selection.
        RequestManager.getInstance().getRequestQueue().add(
                new NoCacheStringRequest(Request.Method.POST, ApiUrls.getVoteUrl(),
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Logger.logDebug("SurveyCheckboxQuestion", "doRegister onResponse");
                                Logger.logDebug("SurveyCheckboxQuestion", " "+response);
                                try {
                                    // A parsed success passes the question; a parsed failure fails
                                    // it without showing an error message.
                                    if (ResponseParser.isSuccess(response)) {
                                        reportResult(true);
                                    } else {
                                        reportResult(false);
                                    }
                                } catch (JSONException e) {
                                    showError(R.string.error_msg_generic);
                                }

                                // Reached after every branch, including the JSON error, so
                                // progress is hidden once any reply arrives.
                                setLoading(false);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.logDebug("SurveyCheckboxQuestion", "submitAnswer onErrorResponse");
                                Logger.logDebug("SurveyCheckboxQuestion", "VolleyError "+error.getMessage());
                                // Network or HTTP failures also report no result, only the generic
                                // error, and then clear progress.
                                showError(R.string.error_msg_generic);
                                setLoading(false);
                            }
                        }) {

                    @Override
                    public byte[] getBody() {
                        QueryParams params = new QueryParams();
                        params.add("point", String.valueOf(question.getPoint()));
                        params.add("uid", getSession().getUid());
                        params.add("token", getSession().getToken());
                        params.add("qid", String.valueOf(question.getQid()));
                        params.add("votetype", Question.QuestionType.QUESTION_CHECKBOX_TYPE.getLabel());

                        List<Answer> selectedItems = answerAdapter.getSelectedItems();
                        // Example: checked answers with ids 3 and 7 add answers[]=3 and
                        // answers[]=7 after the fixed fields; with none checked no answers[] key
                        // is sent.
                        for (Answer answer : selectedItems) {
                            params.add("answers[]", String.valueOf(answer.getId()));
                        }
                        // Encoded with the request's parameter encoding, the same one Volley
                        // applies to getParams.
                        return params.encodeToBytes(getParamsEncoding());
                    }
                }
        );
    }
}
