/*
 * Base for every survey question type: each subclass picks a ViewType in its constructor, inflates
 * that layout through createView, and implements submitAnswer. The protected helpers forward
 * validity, progress, errors and results to the SurveyCallback and do nothing when no callback is
 * set. Activity results reach a question only through onActivityResult, which is empty unless a
 * subclass overrides it.
 */
package app.pelritix.ui.survey;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.data.Answer;
import app.pelritix.util.UserPreferences;

import java.util.List;

public abstract class SurveyQuestion {
    public enum ViewType {

        /**
         * Each entry ties a type number and name to the layout that createView inflates.
         */
        SURVEY_VIEW_YESNO(1, R.layout.view_survey_yesno, "SurveyYesNo"),
        SURVEY_VIEW_TEXT(2, R.layout.view_survey_text, "SurveyText"),
        SURVEY_VIEW_IMAGE(3, R.layout.view_survey_image, "SurveyImage"),
        SURVEY_VIEW_RADIO(4, R.layout.view_survey_radio, "SurveyRadio"),
        SURVEY_VIEW_CHECKBOX(5, R.layout.view_survey_checkbox, "SurveyCheckbox"),
        SURVEY_VIEW_NUMBER(6, R.layout.view_survey_number, "SurveyNumber"),
        SURVEY_VIEW_PHONE(7, R.layout.view_survey_phone, "SurveyPhone"),
        SURVEY_VIEW_DATE(8, R.layout.view_survey_date, "SurveyDate"),
        SURVEY_VIEW_AD(9, R.layout.view_survey_ad, "SurveyAd");


        ViewType(int typeNumber, int layoutResId, String typeName) {
            this.typeNumber = typeNumber;
            this.layoutResId = layoutResId;
            this.typeName = typeName;
        }

        public int getLayoutId() {
            return layoutResId;
        }

        private int typeNumber;
        private int layoutResId;
        private String typeName;
    }

    /**
     * Callback used to report survey question answer
     */
    public interface SurveyCallback {
        public void reportMessage(boolean isValid, String message);
        public void reportAnswers(boolean isPassed, List<Answer> selectedAnswers);
        public void startVideo(int requestCode, Class<?> adClass);
        public void showProgress(boolean isShowing);
        public void showError(int errorMsg);
    }

    public interface AnswerChangeListener {
        void onAnswerChanged();
    }

    protected ViewType viewType;
    protected SurveyCallback callback;

    public abstract void submitAnswer();

    /**
     * Depends on viewType, so subclasses set it in their constructors before this is called;
     * inflating with a null root means the root's layout size attributes are not applied.
     */
    public View createView() {
        LayoutInflater inflater = (LayoutInflater)
                JustRewardApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  inflater.inflate(viewType.getLayoutId(), null);
        return view;
    }

    /**
     * Reports a result without answers; the image question is the one subclass that passes its
     * chosen answer.
     */
    protected void reportResult(boolean isPassed) {
        reportAnswers(isPassed, null);
    }

    protected void reportAnswers(boolean isPassed, List<Answer> answers) {
        if (callback != null) {
            callback.reportAnswers(isPassed, answers);
        }
    }

    protected void showError(int errorMsg) {
        if (callback != null) {
            callback.showError(errorMsg);
        }
    }

    protected void setLoading(boolean isShowing) {
        if (callback != null) {
            callback.showProgress(isShowing);
        }
    }

    /**
     * Sends an empty message alongside the validity flag.
     */
    protected void reportStatus(boolean isValid) {
        reportMessage(isValid, "");
    }

    protected void reportMessage(boolean isValid, String message) {
        if (callback != null) {
            callback.reportMessage(isValid, message);
        }
    }

    /**
     * Supplies the uid and token that every vote request sends.
     */
    protected UserPreferences getSession() {
        return JustRewardApplication.getInstance().getUserPrefs();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
