package app.pelritix.ui.video.youtube;

import android.content.Intent;
import android.widget.Toast;

import app.pelritix.util.Logger;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * An abstract {@link Activity} that handles YouTube player errors and attempts to recover
 * from user recoverable errors.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	/**
	 * Attempts to recover from user recoverable errors.
	 */
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
	                       YouTubeInitializationResult errorReason) {
		if ( errorReason.isUserRecoverableError() ) {
			// If the error is recoverable, perform the recovery
			errorReason
					.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			// If the error is not recoverable, display a Toast describing the reason.
			Toast.makeText(this,
			               String.format(getString(2131230959), errorReason
					               .toString()), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The failure handler uses this request code to show the recovery dialog, and onActivityResult
	 * checks for it. Both places must keep the same value.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	/**
	 * Returns the player provider to initialize again after a recovery dialog.
	 *
	 * @return {@code null} if there is no provider to initialize.
	 */
	protected abstract YouTubePlayer.Provider getPlayerProvider();

	/**
	 * Retry initialization when returning from the recovery dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The retry runs for any result code, including a dismissed or cancelled dialog.
		if ( requestCode == RECOVERY_DIALOG_REQUEST ) {
			// Retry initialization after the recovery dialog
			YouTubePlayer.Provider provider = getPlayerProvider();
			// A subclass returning null opts out of the retry.
			if ( provider != null ) {
				Logger.logError("YouTubeFailureRecoveryActivity", "onActivityResult initialize");
				// Passes this activity again as the listener, the same object whose failure
				// handler opened the dialog.
				provider.initialize(getString(2131230978), this);
			}
		}
	}

}
