/*
 * Base for video player fragments built on the platform Fragment: it requires the host to
 * implement VideoCallbacks and forwards dialog, navigation and progress requests to it. A Handler
 * created in onActivityCreated runs three delayed tasks: one hides controls and the system bars
 * after 5 s, one shows controls after 5 s, and a progress update repeats every second. Each
 * schedule method removes its pending task before posting, so repeated calls restart the delay
 * instead of stacking, and onPause cancels all three. Subclasses supply the layout, the YouTube
 * player setup and the playback state.
 */
package app.pelritix.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.pelritix.data.VideoData;
import app.pelritix.ui.video.VideoCallbacks;

/**
 * Video player fragment
 */
public abstract class BaseVideoFragment extends Fragment {
    /**
     * Set from the host in onAttach; every forwarding method checks it and isAdded before use.
     */
    private VideoCallbacks listener;
    private Handler handler;
    /**
     * Posted by scheduleHideUi; when it runs it hides both the fragment's controls and the system
     * bars.
     */
    private Runnable hideUiTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
            hideSystemUi();
        }
    };
    /**
     * Posted by scheduleControlsHide; when it runs it calls setControlsVisible(true).
     */
    private Runnable controlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(true);
        }
    };

    /**
     * Reposts itself after each update, so progress refreshes every 1000 ms until
     * cancelProgressUpdates removes it.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(progressTask, 1000);
        }
    };

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both overloads assign the listener, so whichever the platform invokes, a host without
        // VideoCallbacks fails at attach time.
        if (context instanceof VideoCallbacks) {
            listener = (VideoCallbacks) context;
        } else {
            throw new RuntimeException("Context must be PlaylistPlayerListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof VideoCallbacks) {
            listener = (VideoCallbacks) activity;
        } else {
            throw new RuntimeException("Activity must be PlaylistPlayerListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler exists only from here on; the schedule and cancel methods throw
        // NullPointerException if called earlier.
        handler = new Handler();
        // Subclasses start in the not-loading state once the activity is created.
        setLoading(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops all pending UI and progress tasks while paused; rescheduling on resume is left to
        // subclasses.
        cancelHideUi();
        cancelControlsHide();
        cancelProgressUpdates();
    }

    protected void scheduleHideUi() {
        // Removing first restarts the delay on each call: calls at 0 s and 3 s hide the UI at 8 s,
        // not at 5 s.
        handler.removeCallbacks(hideUiTask);
        handler.postDelayed(hideUiTask, 5000);
    }

    protected void cancelHideUi() {
        handler.removeCallbacks(hideUiTask);
    }

    protected void scheduleControlsHide() {
        handler.removeCallbacks(controlsTask);
        handler.postDelayed(controlsTask, 5000);
    }

    protected void cancelControlsHide() {
        handler.removeCallbacks(controlsTask);
    }

    protected void scheduleProgressUpdates() {
        handler.removeCallbacks(progressTask);
        // The first update comes after one second, and progressTask then keeps the 1000 ms
        // interval.
        handler.postDelayed(progressTask, 1000);
    }

    protected void cancelProgressUpdates() {
        handler.removeCallbacks(progressTask);
    }

    public abstract void loadVideo(VideoData data);

    public abstract void initPlayer(com.google.android.youtube.player.YouTubePlayer.Provider provider,
                                    com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored);

    public abstract void onVideoCompleted();

    public abstract void onVideoPaused();

    public abstract void onVideoResumed();

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract com.google.android.youtube.player.YouTubePlayer.Provider getPlayerProvider();

    public abstract void setLoading(boolean loading);

    public abstract void updateProgress();

    public abstract void setControlsVisible(boolean visible);

    public abstract void hideControls();

    public void showDialog(String message, DialogInterface.OnClickListener listener) {
        // Messages go to the host's showErrorDialog; a detached fragment or missing listener drops
        // them.
        if (isAdded() && this.listener != null) {
            this.listener.showErrorDialog(message, listener);
        }
    }

    public void showDialog(@StringRes int messageResId) {
        showDialog(getString(messageResId), null);
    }

    /**
     * The navigation methods map onto ad callbacks: previous goes to onAdReady, next to onAdClosed
     * and stop to onAdError, each only while attached.
     */
    public void requestPrevious() {
        if (isAdded() && this.listener != null) {
            this.listener.onAdReady();
        }
    }

    public void requestNext() {
        if (isAdded() && this.listener != null) {
            this.listener.onAdClosed();
        }
    }

    public void requestStop() {
        if (isAdded() && this.listener != null) {
            this.listener.onAdError();
        }
    }

    public void sendProgress(int requestedOrientation, int progress) {
        if (isAdded() && this.listener != null) {
            // Hands the requested orientation and progress value to the host's finishWithResult.
            this.listener.finishWithResult(requestedOrientation, progress);
        }
    }

    public void hideSystemUi() {
        if (isAdded()) {
            Window window = getActivity().getWindow();
            if (window != null) {
                View view = window.getDecorView();
                if (view != null) {
                    // Hides both the navigation and status bars; without an immersive flag they
                    // return on the next user touch, which is why hideUiTask can be scheduled
                    // again.
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        }
    }

    public void showSystemUi() {
        if (isAdded()) {
            Window window = getActivity().getWindow();
            if (window != null) {
                View view = window.getDecorView();
                if (view != null) {
                    // Setting VISIBLE clears both flags that hideSystemUi set.
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
    }
}
