/*
 * Runs a questionnaire for one category: questions are fetched, shown one at a time in a
 * container, and the total points are posted when the last one is answered. onActivityCreated
 * reads the category id and base points from the arguments and calls loadQuestions, which parses
 * the list and shows the question at questionIndex. The next button asks the current question view
 * to submit; views report validity through reportMessage and results through reportAnswers, which
 * may open a web dialog before nextQuestion advances. Stepping past the last question calls
 * submitSurvey, and activity results are passed to the current view, which can start videos
 * through startVideo.
 */
package app.pelritix.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Answer;
import app.pelritix.data.Question;
import app.pelritix.parser.ResponseParser;
import app.pelritix.parser.SurveyParser;
import app.pelritix.ui.survey.AdQuestion;
import app.pelritix.ui.survey.CheckboxQuestion;
import app.pelritix.ui.survey.DateQuestion;
import app.pelritix.ui.survey.ImageQuestion;
import app.pelritix.ui.survey.NumberQuestion;
import app.pelritix.ui.survey.PhoneQuestion;
import app.pelritix.ui.survey.RadioQuestion;
import app.pelritix.ui.survey.SurveyQuestion;
import app.pelritix.ui.survey.SurveyTextQuestionView;
import app.pelritix.ui.survey.SurveyYesNoQuestionView;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.RequestManager;
import app.pelritix.util.SimpleWebDialog;

import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SurveyFragment extends BaseFragment
        implements View.OnClickListener, SurveyQuestion.SurveyCallback {
	private String categoryId;
	/**
	 * Base reward from the CATEGORY_POINT argument; the posted and displayed total is this plus
	 * earnedPoints.
	 */
	private int categoryPoints;
    /**
     * Counts passed ad-network questions, one point each, reset to 0 when a new category starts.
     */
    private int earnedPoints;
	private List<Question> questions;
	/**
	 * Index into questions of the question on screen; reset to 0 on activity creation and only
	 * advanced by nextQuestion.
	 */
	public int questionIndex = 0;

	private FrameLayout questionContainer;
	private Button nextButton;

	/**
	 * The view for the question on screen; it receives next-button submits and activity results.
	 */
	private SurveyQuestion currentView;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FRAGMENT_SURVEY;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);

        View headerView = v.findViewById(R.id.header_view);
        TextView titleView = (TextView) headerView.findViewById(R.id.title);
        titleView.setText(getString(R.string.questionnaire));

        ImageView closeButton = (ImageView) headerView.findViewById(R.id.close_button);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);

		questionContainer = (FrameLayout) v.findViewById(R.id.question_container);
		nextButton = (Button) v.findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		questions = new ArrayList<>();

		questionIndex = 0;
		// Next stays disabled until the current view reports a valid answer through reportMessage.
		nextButton.setEnabled(false);

		final Bundle extras = getArguments();
		// Without arguments nothing is loaded and no question is shown.
		if (extras != null) {
			// A missing id defaults to "0".
			categoryId = extras.getString("CATEGORY_ID", "0");
            categoryPoints = extras.getInt("CATEGORY_POINT", 0);
            earnedPoints = 0;

			loadQuestions();

		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.next_button:
				submitCurrentAnswer();
				break;
            case R.id.close_button:
                ((MainActivity) activityContext).showSurveyTab();
                break;
		}
	}

	@Override
	public void reportMessage(boolean isValid, String message) {
		if (isValid) {
            nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

    @Override
    public void reportAnswers(boolean isPassed, List<Answer> answers) {
        // Reports that arrive once questionIndex has reached the end, for example after
        // submitSurvey has started, are ignored.
        if(questionIndex < questions.size()) {
            Question question = questions.get(questionIndex);

            // Ad-network questions never open a link: a pass adds one point and the survey
            // advances at once.
            if(question.getType() == Question.QuestionType.QUESTION_AD_NETWORK) {
                if(isPassed) {
                    earnedPoints++;
                }

                nextQuestion();
            } else {
                // For other types the question's own ad link wins; if it is empty, the first
                // answer's link is used. When a link exists, advancing waits until its web dialog
                // is dismissed.
                String link = question.getAdsLink();
                if (TextUtils.isEmpty(link) && answers != null && answers.size() > 0) {
                    link = answers.get(0).getAdsLink();
                }

                if (!TextUtils.isEmpty(link)) {
                    SimpleWebDialog.openSimpleWebDialog(getActivity(), link, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            nextQuestion();
                        }
                    }, false);
                } else {
                    nextQuestion();
                }
            }
        }
    }

    @Override
    public void startVideo(int requestCode, Class cls) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("should_check_time_out", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(currentView != null) {
            currentView.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void nextQuestion() {
        // With 3 questions, moving from index 2 to 3 equals the size and submits the survey;
        // otherwise Next is disabled again and the new question is shown.
        questionIndex++;
        if (questionIndex == questions.size()) {
            submitSurvey();
        } else {
            nextButton.setEnabled(false);
            showCurrentQuestion();
        }
    }

	private void submitSurvey() {
		showProgress(true);

		NoCacheStringRequest request = new NoCacheStringRequest(
				Request.Method.POST,
				ApiUrls.getEndCategoryUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.logDebug("SurveyFragment", "onResponse");
						Logger.logDebug("SurveyFragment", "response " + response);

						try {
							String uid = ResponseParser.getUid(response);
							if (TextUtils.isEmpty(uid)) {
								showDialog(R.string.error_universal, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) activityContext).showSurveyTab();
									}
								});
							} else {
								// Shows the same total that getParams posts; e.g. 10 base points
								// with 2 passed ad questions gives 12.
								showDialog(getString(R.string.status_complete, categoryPoints + earnedPoints), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) activityContext).showSurveyTab();
									}
								});
							}

						} catch (JSONException e) {
							showDialog(R.string.error_universal, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) activityContext).showSurveyTab();
								}
							});
						}

						showProgress(false);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showDialog(R.string.error_universal, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) activityContext).showSurveyTab();
					}
				});

				showProgress(false);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("uid", getUserSession().getUid());
				params.put("token", getUserSession().getToken());
				// Unlike the reward screens, which post cat_id "0", the category from the
				// arguments is sent here.
				params.put("cat_id", categoryId);
				params.put("point", String.valueOf(categoryPoints + earnedPoints));
				return params;
			}
		};

		RequestManager.getInstance().getRequestQueue().add(request);
	}

	public void loadQuestions() {
		showProgress(true);

		NoCacheStringRequest request = new NoCacheStringRequest(
				Request.Method.GET,
				ApiUrls.getQuestionsUrl(categoryId),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.logDebug("SurveyFragment", "onResponse");
						Logger.logDebug("SurveyFragment", "response " + response);

						try {
                            // On a parse failure questions stays the empty list from
                            // onActivityCreated and no question is shown.
                            questions = SurveyParser.parseQuestions(response);
							showCurrentQuestion();
						} catch (JSONException e) {
							showError(R.string.error_universal);
						}
						showProgress(false);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showError(R.string.error_universal);
				showProgress(false);
			}
		});

		RequestManager.getInstance().getRequestQueue().add(request);
	}

	private void submitCurrentAnswer() {
		if (currentView != null) {
			currentView.submitAnswer();
		}
	}

	private void showCurrentQuestion() {
		// Each question type gets its own view class; currentView is replaced only when a view was
		// actually built, so an unknown type keeps the previous view and shows an error.
		final Question question = questions.get(questionIndex);
		SurveyQuestion baseSurveyView = null;
		if(question != null) {
			switch (question.getType()) {
				case QUESTION_YESNO_TYPE:
					baseSurveyView = new SurveyYesNoQuestionView(activityContext, question, this);
					break;
				case QUESTION_TEXT_TYPE:
					baseSurveyView = new SurveyTextQuestionView(activityContext, question, this);
					break;
				case QUESTION_CHECKBOX_TYPE:
					baseSurveyView = new CheckboxQuestion(activityContext, question, this);
					break;
				case QUESTION_RADIO_TYPE:
					baseSurveyView = new RadioQuestion(activityContext, question, this);
					break;
				case QUESTION_IMAGE_TYPE:
					baseSurveyView = new ImageQuestion(activityContext, question, this);
					break;
				case QUESTION_NUMBER_TYPE:
					baseSurveyView = new NumberQuestion(activityContext, question, this);
					break;
				case QUESTION_PHONE_TYPE:
					baseSurveyView = new PhoneQuestion(activityContext, question, this);
					break;
				case QUESTION_DATE_TYPE:
					baseSurveyView = new DateQuestion(activityContext, question, this);
					break;
				case QUESTION_AD_NETWORK:
					baseSurveyView = new AdQuestion(activityContext, question, this);
					break;
			}
		}

		if(baseSurveyView != null) {
			currentView = baseSurveyView;

			// The container is cleared first so only one question view is on screen at a time.
			questionContainer.removeAllViews();
			questionContainer.addView(baseSurveyView.createView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			questionContainer.invalidate();
		} else {
			Logger.logError("SurveyFragment", "baseSurveyView == NULL, type = " + question.getType().getLabel());
			showError(R.string.error_universal);
		}
	}
}
