/*
 * Provides the shared close, timeout and auto-close handling for the ad video activities.
 * Subclasses call startTimeOut, stopTimeOut, scheduleAutoClose and closeWithResult.
 * closeWithResult and TimeoutTask store codes in one reused AutoCloseTask, and they and
 * AutoCloseTask each relaunch this activity class with FLAG_ACTIVITY_CLEAR_TOP and the
 * auto_close_intent_extra flag. When that relaunch arrives in onNewIntent, handleAutoClose sets
 * the stored result and finishes. Tasks run on a lazily created Handler; onDestroy cancels them
 * and sets finished, which subclasses check to drop late SDK callbacks.
 */
package app.pelritix.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.pelritix.BaseActivity;
import app.pelritix.R;
import app.pelritix.util.Logger;

public abstract class BaseVideoActivity extends BaseActivity {

    /* Timeout in milliseconds */
    private static final long timeoutMillis = java.util.concurrent.TimeUnit.SECONDS.toMillis(30);
    /**
     * Both delays are 30 000 ms. The timeout fires 30 seconds after the latest startTimeOut, and
     * the auto close 30 seconds after the latest scheduleAutoClose.
     */
    private static final long autoCloseMillis = java.util.concurrent.TimeUnit.SECONDS.toMillis(30);

    /* Close task */
    protected boolean checkTimeOut;
    /**
     * Read from launch extras in onCreate. While false, scheduleAutoClose and startTimeOut
     * respectively do nothing.
     */
    protected boolean autoClose;
    /**
     * Created on the first startTimeOut and kept after stopTimeOut, so its codes stay those of
     * that first call.
     */
    private TimeoutTask timeoutTask;
    /**
     * The single instance holds the codes handleAutoClose uses. Keeping one object lets
     * removeCallbacks find a pending run of it.
     */
    private AutoCloseTask autoCloseTask;
    /**
     * Optional data for the result. It is captured into a task when that task is prepared or
     * created, so setting it afterwards does not reach the task until it is prepared again.
     */
    private Intent resultIntent;

    /* Interactions */
    private View footerView;

    /* Store Error Preferences */
    protected boolean showErrorAlert;

    /* Should finish */
    protected boolean finished;

    /* Schedule Handler */
    private Handler handler;

    @Override
    public Screen getScreen() {
        return Screen.VideoActivity;
    }

    @Override
    public void setProgressVisible(boolean show) {
        if (finished) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logError(getActivityClass().getSimpleName(), "On Created");
        /* Close on toolbar click */
        findViewById(R.id.base_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        footerView = findViewById(R.id.footer_view);
        finished = false;

        /* Read error alert, auto close and time out options */
        Intent intent = getIntent();
        // Missing extras give an error dialog on failure, but no auto close and no timeout.
        showErrorAlert = intent.getBooleanExtra("should_show_error_alert", true);
        autoClose = intent.getBooleanExtra("should_auto_close", false);
        checkTimeOut = intent.getBooleanExtra("should_check_time_out", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Cleared on each new intent, so SDK callbacks keep being handled after a relaunch that
        // does not close the activity.
        finished = false;
        Logger.logError(getActivityClass().getSimpleName(), "New Intent");
        handleAutoClose(intent);
    }

    protected abstract Class getActivityClass();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logError(getActivityClass().getSimpleName(), "onDestroy");
        // Pending tasks are removed so neither relaunches this activity after it has been
        // destroyed.
        if (autoCloseTask != null) {
            handler = getHandler();
            handler.removeCallbacks(autoCloseTask);
            autoCloseTask = null;
        }

        if (timeoutTask != null) {
            handler = getHandler();
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        finished = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Finish with the stored result when reopened by an auto close intent
     */
    private void handleAutoClose(Intent intent) {
        // Intents without the flag leave the activity running. With it, the result comes from
        // autoCloseTask, and if no task was ever prepared, finish runs without setting a result.
        boolean autoCloseIntent = intent.getBooleanExtra("auto_close_intent_extra", false);
        if (autoCloseIntent) {
            Logger.logError("BaseVideoActivity", "Auto close dismiss");
            if (autoCloseTask != null) {
                if (autoCloseTask.getData() != null) {
                    // For example, closeWithResult(2, 101) with no result intent stores null data,
                    // so the else branch calls setResult(101).
                    setResult(autoCloseTask.getResultCode(), autoCloseTask.getData());
                }
                else {
                    setResult(autoCloseTask.getResultCode());
                }
            }
            finish();
        }
    }

    protected Handler getHandler() {
        // new Handler() binds to the looper of the thread making the first call; later calls reuse
        // that handler.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Create or update the auto close task
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected AutoCloseTask prepareAutoClose(int requestCode, int resultCode, Intent data) {
        // Reuses the existing task when there is one, so a pending post of it is the same object
        // that scheduleAutoClose and onDestroy remove. The newest call's codes win.
        if (autoCloseTask == null) {
            autoCloseTask = new AutoCloseTask(requestCode, resultCode, data);
        }
        else {
            autoCloseTask.setRequestCode(requestCode);
            autoCloseTask.setResultCode(resultCode);
            autoCloseTask.setData(data);
        }
        return autoCloseTask;
    }

    protected void setResultIntent(Intent intent) {
        resultIntent = intent;
    }

    public void closeWithResult(int requestCode, int resultCode) {
        // Instead of finishing here, the activity relaunches itself; handleAutoClose finishes once
        // onNewIntent receives that intent.
        autoCloseTask = prepareAutoClose(requestCode, resultCode, resultIntent);
        Intent intent = new Intent(BaseVideoActivity.this, getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("auto_close_intent_extra", true);
        startActivity(intent);
    }

    public void startTimeOut(int requestCode, int resultCode) {
        if (checkTimeOut) {
            // Later calls keep the first call's codes and intent and only push the deadline back.
            if (timeoutTask == null) {
                timeoutTask = new TimeoutTask(requestCode, resultCode, resultIntent);
            }
            handler = getHandler();
            // Removing before posting keeps at most one pending timeout, so each call restarts the
            // full 30 seconds.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, timeoutMillis);
            Logger.logError(getActivityClass().getSimpleName(), "startTimeOutTask");
        }
    }

    public void stopTimeOut() {
        // Only cancels the pending run; the task object stays for reuse by a later startTimeOut.
        if (timeoutTask != null) {
            handler = getHandler();
            handler.removeCallbacks(timeoutTask);
        }
        Logger.logError(getActivityClass().getSimpleName(), "stopTimeOutTask");
    }

    public void scheduleAutoClose(int requestCode, int resultCode) {
        if (autoClose) {
            handler = getHandler();
            autoCloseTask = prepareAutoClose(requestCode, resultCode, resultIntent);
            // Cancelling first means repeated calls restart the 30-second delay rather than
            // stacking several runs.
            handler.removeCallbacks(autoCloseTask);
            Logger.logError("BaseVideoActivity", "Auto Close");
            handler.postDelayed(autoCloseTask, autoCloseMillis);
        }
    }

    private class AutoCloseTask implements Runnable {

        private int requestCode;
        private int resultCode;

        private Intent data;

        public AutoCloseTask(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        /**
         * Set property
         *
         * @param requestCode
         */
        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }

        public void setData(Intent data) {
            this.data = data;
        }

        @Override
        public void run() {
            // Performs the same relaunch as closeWithResult, using the codes prepared when it was
            // scheduled.
            Log.e(getActivityClass().getSimpleName(), "Auto close task");
            Intent intent = new Intent(BaseVideoActivity.this, getActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("auto_close_intent_extra", true);
            startActivity(intent);
        }
    }

    private class TimeoutTask implements Runnable {

        private int requestCode;
        private int resultCode;

        private Intent data;

        public TimeoutTask(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        public void run() {
            Logger.logError(getActivityClass().getSimpleName(), "Execute timeout task");
            // Copies the timeout's codes and data into the shared close task before relaunching,
            // replacing any codes an earlier close had prepared.
            autoCloseTask = prepareAutoClose(requestCode, resultCode, data);

            Intent intent = new Intent(BaseVideoActivity.this, getActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("auto_close_intent_extra", true);
            startActivity(intent);
        }
    }
}
