/*
 * Shared base for the app's support-library fragments: it inflates the layout named by each
 * subclass's FragmentType, keeps the attaching activity as activityContext, and routes progress,
 * toast and dialog requests to a BaseActivity host. Each show method does nothing once the
 * fragment is detached or when the host is another activity type, so late network callbacks are
 * ignored. showError(String) shows a toast; showError(int) and the showDialog methods show a
 * dialog.
 */
package app.pelritix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.pelritix.BaseActivity;
import app.pelritix.JustRewardApplication;
import app.pelritix.R;
import app.pelritix.util.UserPreferences;

/**
 * Base fragment class, put common function here
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set only in onAttach(Activity); subclasses cast it to Activity or a concrete host activity.
     */
    protected Context activityContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout comes from getFragmentType, so a subclass selects its layout solely through
        // the enum constant it returns.
        View view = inflater.inflate(getFragmentType().getLayoutResId(), container, false);
        return view;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activityContext = context;
    }

    /**
     * Get fragment type, each type has pair type layout
     *
     * @return fragment type
     */
    public abstract FragmentType getFragmentType();

    /**
     * Each constant pairs a layout resource with a tag string; getLayoutResId is what onCreateView
     * uses.
     */
    public enum FragmentType {
        FRAGMENT_LOGIN(1, R.layout.fragment_login_2, "LOGIN_FRAGMENT"),
        FRAGMENT_REGISTER(2, R.layout.fragment_register, "REGISTER_FRAGMENT"),
        FRAGMENT_USER_INFO(3, R.layout.fragment_user_info, "USER_INFO_FRAGMENT"),
        FRAGMENT_REWARD_SURVEY(4, R.layout.fragment_place_holder_reward_survey, "FRAGMENT_REWARD_SURVEY"),
        FRAGMENT_REWARD_TV(5, R.layout.fragment_place_holder_reward_tv, "FRAGMENT_REWARD_TV"),
        FRAGMENT_REWARD_PLAYLIST(6, R.layout.fragment_reward_playlist, "FRAGMENT_REWARD_PLAYLIST"),
        FRAGMENT_AUTH(7, R.layout.fragment_authenticate, "FRAGMENT_AUTH"),
        FRAGMENT_HOME(8, R.layout.fragment_home, "FRAGMENT_HOME"),
        FRAGMENT_SURVEY(9, R.layout.fragment_survey, "FRAGMENT_SURVEY");


        private int id;
        private int layoutResId;
        private String tag;

        FragmentType(int id, int layoutResId, String tag) {
            this.id = id;
            this.layoutResId = layoutResId;
            this.tag = tag;
        }

        public int getLayoutResId() {
            return layoutResId;
        }

        public String getTag() {
            return tag;
        }
    }

    public void showProgress(boolean toProgress) {
        FragmentActivity activity = getActivity();
        // isAdded keeps callbacks that arrive after the fragment left its activity from touching
        // the host.
        if (isAdded() && activity instanceof BaseActivity) {
            ((BaseActivity) activity).setProgressVisible(toProgress);
        }
    }

    public void showError(String message) {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showToast(message);
        }
    }

    public void showDialog(String message, DialogInterface.OnClickListener listener) {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog(message, listener);
        }
    }

    public void showDialog(@StringRes int messageResId, DialogInterface.OnClickListener listener) {
        showDialog(getString(messageResId), listener);
    }

    public void showMessage(String message) {
        showDialog(message, null);
    }

    /**
     * Unlike showError(String), which shows a toast, this resource version shows a dialog without
     * a click listener.
     */
    public void showError(@StringRes int messageResId) {
        showDialog(getString(messageResId), null);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the given view, so the view must be attached to a window for
        // the keyboard to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public UserPreferences getUserSession() {
        // Preferences are reached through the application object each time rather than stored in
        // the fragment.
        return JustRewardApplication.getInstance().getUserPrefs();
    }
}
