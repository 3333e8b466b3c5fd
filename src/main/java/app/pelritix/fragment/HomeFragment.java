/*
 * Shows the signed-in user's points on the home screen, along with the points still needed for the
 * next prize, and lets the user share a link or redeem a prize. On activity creation it wires the
 * views and starts two independent requests: the screen text, and a chain where the user profile
 * loads first and then the prize list, which sets the redeem state. Redeeming opens a web form,
 * and on success two parallel POSTs run, one deducting points and one recording the redemption.
 * Shared boolean flags hide the progress indicator once both POSTs have answered.
 */
package app.pelritix.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelritix.JustRewardApplication;
import app.pelritix.MainActivity;
import app.pelritix.R;
import app.pelritix.api.ApiUrls;
import app.pelritix.data.Prize;
import app.pelritix.data.Profile;
import app.pelritix.data.Screen;
import app.pelritix.parser.PrizeParser;
import app.pelritix.parser.ProfileParser;
import app.pelritix.parser.ResponseParser;
import app.pelritix.parser.ScreenParser;
import app.pelritix.util.DialogResultListener;
import app.pelritix.util.ExtendedWebDialog;
import app.pelritix.util.HtmlUtil;
import app.pelritix.util.Logger;
import app.pelritix.util.NoCacheStringRequest;
import app.pelritix.util.RequestManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mopub.volley.Request.Method;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private TextView menuButton;
	private TextView pointsText;
	private TextView pendingPointsText;
	private ImageView shareIconLeft;
	private ImageView shareIconRight;
	private ImageView redeemIcon;

	private RequestQueue requestQueue;

	// Share
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private ShareLinkContent shareContent;

	private TextView titleText;

	/**
	 * Latest parsed profile. It is set by loadUserInfo and read by loadRedeemList and
	 * updateRedeem, and stays null until the first profile response parses.
	 */
	private Profile userInfo;

	/**
	 * True when the user's points reach the cheapest prize's points. It is set only in the
	 * prize-list response and checked when the redeem icon is tapped.
	 */
	private boolean canRedeem = false;
	/**
	 * Points captured just before a redemption starts, so updateRedeemInfo can report them after
	 * updateScore may already have changed the profile.
	 */
	private int pointsBeforeRedeem = 0;
	private TextView screenText;
	/**
	 * These two flags together track the parallel redemption POSTs; each callback sets its own
	 * flag, success or failure, so checkBothUpdated can end the progress state once.
	 */
	private boolean infoUpdated;
	private boolean scoreUpdated;

	/**
	 * Points of the prize counted as redeemable, from the prize-list loop. updateScore sends this
	 * amount, negated, as the point change.
	 */
	private int redeemThreshold = 0;

	@Override
	public FragmentType getFragmentType() {
		return FragmentType.FRAGMENT_HOME;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The SDK is initialised here, before the ShareDialog is built in onActivityCreated.
		FacebookSdk.sdkInitialize(JustRewardApplication.getInstance().getApplicationContext());

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View parentView = getView();
		// Create callback manager for share results.
		callbackManager = CallbackManager.Factory.create();
		// Initialize share content.
		shareContent = new ShareLinkContent.Builder().setContentTitle(getString(R.string.home_share_content_title)).setContentUrl(Uri.parse(getString(R.string.home_share_content_link)))
				.setContentDescription(getString(R.string.home_share_content_description)).build();
		// Create instance of share dialog.
		shareDialog = new ShareDialog(this);
		// Register callback with share dialog to receive result.
		shareDialog.registerCallback(callbackManager, new FacebookCallback() {

			@Override
			public void onSuccess(Object object) {
				onShareResult((Sharer.Result) object);
			}

			public void onShareResult(Sharer.Result result) {
				// The success text goes through showError, the same display path used for
				// failures.
				showError(R.string.facebook_share_success);
			}

			@Override
			public void onCancel() {
				// Do nothing.
			}

			@Override
			public void onError(FacebookException e) {
				showError(R.string.facebook_share_failed);
			}
		});

		// Setup home layout.
		rootView = parentView.findViewById(R.id.fragment_home);

		titleText = (TextView) rootView.findViewById(R.id.header_title_text_label);
		titleText.setText(getString(R.string.title_home).toUpperCase());

		shareIconLeft = (ImageView) parentView.findViewById(R.id.home_share_icon_left_image);
		shareIconRight = (ImageView) parentView.findViewById(R.id.home_share_icon_right_image);
		redeemIcon = (ImageView) parentView.findViewById(R.id.home_redeem_icon_image);
		redeemIcon.setOnClickListener(this);
		shareIconLeft.setOnClickListener(this);
		shareIconRight.setOnClickListener(this);

		pointsText = (TextView) parentView.findViewById(R.id.home_point_text);
		pendingPointsText = (TextView) parentView.findViewById(R.id.home_point_pending_text);

		screenText = (TextView) parentView.findViewById(R.id.home_screen_text);

		menuButton = (TextView) parentView.findViewById(R.id.home_menu_button);
		menuButton.setOnClickListener(this);

		// Every request in this fragment goes to this shared application queue, so responses
		// arrive on the main thread, where the views can be updated directly.
		requestQueue = RequestManager.getInstance().getRequestQueue();

		// Started together: the screen text does not depend on the profile, but the prize list
		// does, so loadUserInfo starts it itself.
		loadUserInfo();

		loadScreenText();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager exists only after onActivityCreated; forwarding lets the Facebook share
		// dialog's result reach the callback registered above.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_menu_button:
			FragmentActivity activity = getActivity();
			// The menu button works only inside MainActivity; in any other host the tap does
			// nothing.
			if (activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) activity;
				mainActivity.showSurveyTab();
			}
			break;
		case R.id.home_share_icon_left_image:
		case R.id.home_share_icon_right_image: {
			shareDialog.show(shareContent);
		}
			break;
		case R.id.home_redeem_icon_image:
			// canRedeem is false until the prize list has loaded, so a tap before then shows the
			// threshold message.
			if (canRedeem) {
				ExtendedWebDialog.openWebDialog(getActivity(), "https://app.example/redeem-form/", new DialogResultListener() {

					@Override
					public void onDismissWithResult(DialogInterface dialog, boolean success) {
						if (success) {
							Logger.logError("HomeFragment", "Redeem success");
							// Only a form dismissed with success starts the point deduction; a
							// failed or plain dismiss changes nothing.
							updateRedeem();
						} else {
							Logger.logError("HomeFragment", "Redeem fail");
						}
					}

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				}, false);
			} else {
				showError(R.string.error_message_threshold_not_reach_to_redeem);
			}
			break;
		}
	}

	private void loadUserInfo() {
		// The progress indicator stays on through the next request: success goes on to
		// loadRedeemList, which hides it, while each failure path hides it here.
		showProgress(true);
		String userId = getUserSession().getUid();
		String token = getUserSession().getToken();
		String url = ApiUrls.getUserUrl(userId, token);

		StringRequest getUserInfoRequest = new NoCacheStringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.logDebug("HomeFragment", "getUserInfo onResponse");
				Logger.logDebug("HomeFragment", " " + response);

				ProfileParser parser = new ProfileParser();
				try {
					userInfo = parser.parseProfile(response);
					if (userInfo != null) {
						loadRedeemList();
					} else {
						showError(R.string.error_message_server_problem);
						showProgress(false);
					}
				} catch (JSONException exception) {
					showError(R.string.error_message_server_problem);
					showProgress(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logDebug("HomeFragment", "getUserInfo onErrorResponse");
				Logger.logDebug("HomeFragment", "VolleyError " + error.getMessage());
				showError(R.string.error_message_server_problem);
				showProgress(false);
			}
		});
		getUserInfoRequest.setShouldCache(false);
		requestQueue.add(getUserInfoRequest);
	}

	private void loadRedeemList() {
		// Shows progress again, so a call from a redemption keeps the indicator visible until the
		// list responds.
		showProgress(true);
		String userId = String.valueOf(getUserSession().getUid());
		String token = getUserSession().getToken();
		String url = ApiUrls.getTypeUrl(userId, token);

		NoCacheStringRequest getRedeemListRequest = new NoCacheStringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.logDebug("HomeFragment", "getRedeemList onResponse");
				Logger.logDebug("HomeFragment", " " + response);
				// Progress is hidden before parsing, so an empty body or a parse error also clears
				// it.
				showProgress(false);
				if (!TextUtils.isEmpty(response)) {
					PrizeParser parser = new PrizeParser();
					try {
						List<Prize> prizes = parser.parsePrizes(response);
						// Sorts prizes in ascending order of points, so index 0 is the cheapest
						// prize and the loop below walks upward.
						Collections.sort(prizes, new Comparator() {

							@Override
							public int compare(Object object1, Object object2) {
								return compareByPoints((Prize) object1, (Prize) object2);
							}

							public int compareByPoints(Prize object1, Prize object2) {
								return object1.getPoint() - object2.getPoint();
							}
						});

						// With no prizes, or no profile, the views and canRedeem keep their
						// earlier values.
						if (prizes.size() > 0 && userInfo != null) {
							redeemThreshold = prizes.get(0).getPoint();
							int minimumPoint = redeemThreshold;

							int userPoint = userInfo.getPoint();

							// Find the highest prize below the user's points and the points still missing for the next one.
							int pendingPoints = 0;
							// Example with prizes 100, 500 and 1000 and 600 user points: the
							// threshold becomes 100, then 500; at 1000 pending is 400 and the loop
							// stops. With 500 points the loop stops at 500, leaving a threshold of
							// 100 and 0 pending. Above every prize, pending stays 0 and the
							// threshold is the highest prize.
							for (Prize prize : prizes) {
								if (userPoint <= prize.getPoint()) {
									pendingPoints = prize.getPoint() - userPoint;
									break;
								}
								redeemThreshold = prize.getPoint();
							}

							// The redeem state is measured against the cheapest prize, not the
							// loop's threshold.
							if (userPoint >= minimumPoint) {
								canRedeem = true;
								redeemIcon.setImageResource(R.drawable.btn_can_redeem);
							} else {
								canRedeem = false;
								redeemIcon.setImageResource(R.drawable.btn_cannot_redeem);
							}

							pointsText.setText(String.valueOf(userPoint));
							pendingPointsText.setText(String.valueOf(pendingPoints));
						}

					} catch (JSONException exception) {
						showError(R.string.error_message_server_problem);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logDebug("HomeFragment", "getRedeemList onErrorResponse");
				Logger.logDebug("HomeFragment", "VolleyError " + error.getMessage());
				showError(R.string.error_message_server_problem);
				showProgress(false);
			}
		});

		requestQueue.add(getRedeemListRequest);

	}

	private void loadScreenText() {
		NoCacheStringRequest getScreenTextRequest = new NoCacheStringRequest(Method.GET, ApiUrls.getScreenUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.logDebug("HomeFragment", "getScreenText onResponse");
				Logger.logDebug("HomeFragment", " " + response);
				if (!TextUtils.isEmpty(response)) {
					ScreenParser parser = new ScreenParser();
					try {
						List<Screen> screens = parser.parseScreens(response);
						for (Screen screen : screens) {
							// Only the first entry with screen number 1 is shown. If there is
							// none, or on any error, the text view keeps its current content, and
							// this request never touches the progress state.
							if (screen.getScreenNumber() == 1) {
								screenText.setText(HtmlUtil.toPlainText(screen.getDescription()));
								break;
							}
						}
					} catch (JSONException exception) {
						Logger.logError("HomeFragment", exception.getMessage());
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logDebug("HomeFragment", "getRedeemList onErrorResponse");
				Logger.logDebug("HomeFragment", "VolleyError " + error.getMessage());
			}
		});

		requestQueue.add(getScreenTextRequest);
	}

	private void updateRedeem() {

		Logger.logDebug("HomeFragment", "Update Redeem");
		showProgress(true);
		// The points are captured before either POST is sent, because a successful score update
		// reloads userInfo.
		pointsBeforeRedeem = userInfo != null ? userInfo.getPoint() : 0;
		infoUpdated = false;
		scoreUpdated = false;
		// Both requests are queued at once without waiting on each other; checkBothUpdated joins
		// them.
		updateScore();
		updateRedeemInfo();
	}

	private void checkBothUpdated() {
		// Progress is hidden only when both flags are set, whichever callback arrives last.
		if (infoUpdated && scoreUpdated) {
			showProgress(false);
		}
	}

	private void updateScore() {
		StringRequest request = new NoCacheStringRequest(Method.POST, ApiUrls.getEndCategoryUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.logDebug("HomeFragment", "onResponse");
				Logger.logDebug("HomeFragment", "response " + response);

				try {
					String uid = ResponseParser.getUid(response);
					if (TextUtils.isEmpty(uid)) {
						showError(R.string.error_message_server_problem);

					} else {
						Logger.logDebug("HomeFragment", "Update User Score Success");
						// A non-empty uid counts as success and starts a full profile and prize
						// reload, which shows progress again until the prize list responds.
						loadUserInfo();
					}
				} catch (JSONException exception) {
					showError(R.string.error_message_server_problem);

				}
				// Set on every outcome, including errors, so the join in checkBothUpdated is
				// always reached.
				scoreUpdated = true;
				checkBothUpdated();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showError(R.string.error_message_server_problem);
				scoreUpdated = true;
				checkBothUpdated();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", getUserSession().getUid());
				params.put("token", getUserSession().getToken());
				params.put("cat_id", String.valueOf(0));
				// The deduction is sent as a negative number, e.g. a threshold of 500 gives -500,
				// with category 0.
				params.put("point", String.valueOf(0 - redeemThreshold));
				return params;
			}
		};

		RequestManager.getInstance().getRequestQueue().add(request);
	}

	private void updateRedeemInfo() {
		StringRequest request = new NoCacheStringRequest(Method.POST, ApiUrls.getPrizeRedeemUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.logDebug("HomeFragment", "onResponse");
				Logger.logDebug("HomeFragment", "response " + response);

				try {
					if (ResponseParser.isSuccess(response)) {
						Logger.logDebug("HomeFragment", "Update Info Redeem Success");
					} else {
						showError(R.string.error_message_server_problem);
					}
				} catch (JSONException exception) {
					showError(R.string.error_message_server_problem);

				}
				// Set whether the server answered success or not, so the progress join still
				// completes.
				infoUpdated = true;
				checkBothUpdated();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showError(R.string.error_message_server_problem);
				infoUpdated = true;
				checkBothUpdated();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", getUserSession().getUid());
				params.put("token", getUserSession().getToken());
				Date currentDate = new Date();
				// The timestamp uses the device's default time zone and locale.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String date = dateFormat.format(currentDate);
				params.put("date_last_prize_redeem", date);
				// Reports the points captured in updateRedeem, not the current profile value.
				params.put("point_before_prize_redeem", String.valueOf(pointsBeforeRedeem));
				return params;
			}
		};

		RequestManager.getInstance().getRequestQueue().add(request);
	}
}
