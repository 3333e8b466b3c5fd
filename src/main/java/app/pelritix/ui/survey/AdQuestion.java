/*
 * Shows an ad question as text plus an optional image, and on submit starts a video ad through the
 * callback, choosing the video activity from the question's ads link. The host is expected to pass
 * that activity's result back into onActivityResult, which turns the request code and result code
 * into a pass or fail report. Nothing has to be chosen, so submission is enabled as soon as the
 * view is built.
 */
package app.pelritix.ui.survey;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Question;
import app.pelritix.ui.video.AdColonyVideoActivity;
import app.pelritix.ui.video.AerServVideoActivity;
import app.pelritix.ui.video.MopubVideoActivity;
import app.pelritix.ui.video.VungleVideoActivity;
import app.pelritix.util.Logger;

import com.mopub.volley.toolbox.NetworkImageView;

public class AdQuestion extends SurveyQuestion {
    private Context context;
    private Question question;

    private NetworkImageView adImage;
    private TextView adText;

    private static String TAG = AdQuestion.class.getSimpleName();

    public AdQuestion(Context context, Question question, SurveyCallback callback) {
        this.context = context;
        this.question = question;
        this.viewType = ViewType.SURVEY_VIEW_AD;
        this.callback = callback;
    }

    @Override
    public View createView() {
        View view = super.createView();

        //get TextView
        adText = (TextView) view.findViewById(R.id.text_question);
        adText.setText(question.getQuestion());
        //get ImageView
        adImage = (NetworkImageView) view.findViewById(R.id.image_ads);

        // getAdNetwork holds the image reference here; when it is empty no image URL is set and
        // the image view stays blank.
        if (!TextUtils.isEmpty(question.getAdNetwork())) {
            // A value containing http is used as a full URL; anything else is taken as a file name
            // inside the question's upload folder on the API host.
            if (question.getAdNetwork().contains("http") || question.getAdNetwork().contains("https")) {
                adImage.setImageUrl(question.getAdNetwork(),  JustRewardApplication.getInstance().getImageLoader());
            } else {
                // Example: host H, qid 42 and value pic.png give the URL
                // H/files/uploads/questions/42/pic.png.
                StringBuilder imgUrl = new StringBuilder(ApiUrls.getHost());
                imgUrl.append("/files/uploads/questions/")
                        .append(question.getQid() + "/")
                        .append(question.getAdNetwork());
                adImage.setImageUrl(imgUrl.toString(),  JustRewardApplication.getInstance().getImageLoader());
            }
        }

        // An ad needs no input, so the question is marked valid right away.
        reportStatus(true);
        return view;
    }

    @Override
    public void submitAnswer() {
        // Without a callback no video can be started, so the answer is reported as failed instead
        // of launching anything.
        if (callback == null) {
            reportResult(false);
        } else {
            launchAd(question.getAdsLink());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // video ad request codes; result code 100 marks a successful result
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 4:
                // Only result code 100 passes; request codes 1 to 5 share this check, and any
                // other request code fails.
                if (resultCode == 100) {
                    Logger.logError("AdDebug1", "Success "+requestCode);
                    reportResult(true);
                } else {
                    Logger.logError("AdDebug1", "Fail "+requestCode);
                    reportResult(false);
                }
                break;
            default:
                Logger.logError("AdDebug1", "Fail "+requestCode);
                reportResult(false);
        }

    }

    /**
     * Maps a network name to its request code and video activity. Matching is exact and
     * case-sensitive. An unknown name starts no video and reports a fail.
     */
    private void launchAd(String adLink) {
        // The ads link must match one of these names exactly, including case; for example mopub in
        // lower case falls to the default and fails.
        switch (adLink) {
            case "Aerserv": {// 1
                callback.startVideo(1, AerServVideoActivity.class);
                break;
            }
            case "Mopub": {// 2
                callback.startVideo(2, MopubVideoActivity.class);
                break;
            }
            case "Vungle": {// 3
                callback.startVideo(3, VungleVideoActivity.class);
                break;
            }
            case "Adcolony": {// 5
                callback.startVideo(5, AdColonyVideoActivity.class);
                break;
            }
            default:
                reportResult(false);
        }
        // Logged for every link, including unknown ones that have already been reported as failed.
        Logger.logError(TAG,"Show ads "+adLink);
    }
}
