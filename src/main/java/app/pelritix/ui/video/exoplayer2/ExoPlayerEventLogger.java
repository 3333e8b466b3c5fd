/*
 * Receives player, renderer, ID3 metadata, media-source and track-selector callbacks and writes
 * each one as an Android log line under one tag. Many entries are stamped with the seconds elapsed
 * since this logger was constructed. Several callbacks are left empty on purpose. Timeline and
 * track changes print bracketed multi-line blocks. Times, formats and support codes go through
 * shared static helpers that turn them into short strings. The timeline fills the reused window
 * and period objects in place, so the only state kept across callbacks is the start time.
 */
package app.pelritix.ui.video.exoplayer2;

import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.TxxxFrame;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Logger for ExoPlayer2.
 */
final class ExoPlayerEventLogger
		implements ExoPlayer.EventListener,
		           AudioRendererEventListener,
		           MetadataRenderer.Output<List<Id3Frame>>,
		           AdaptiveMediaSourceEventListener,
		           ExtractorMediaSource.EventListener,
		           MappingTrackSelector.EventListener,
		           VideoRendererEventListener {

	/**
	 * Every entry this class writes uses this one tag, so filtering the log by it shows the whole
	 * event stream in order.
	 */
	private static final String TAG = "EventLogger";

	/**
	 * Scratch objects that getWindow and getPeriod overwrite on each call, so they can be reused
	 * without allocating; their contents hold only until the next fill.
	 */
	private final Timeline.Window window;
	private final Timeline.Period period;
	/**
	 * Baseline for currentPositionText, read from the monotonic elapsedRealtime clock so that
	 * wall-clock changes cannot skew the logged times.
	 */
	private final long startTimeMs;

	public ExoPlayerEventLogger() {
		window = new Timeline.Window();
		period = new Timeline.Period();
		// Captured at construction, so logged times count from when the logger was created, not
		// from when playback started.
		startTimeMs = SystemClock.elapsedRealtime();
	}

	@Override
	public void onLoadingChanged(
			boolean isLoading) {
		Log.d(
				TAG, "loading [" + isLoading + "]");
	}

	@Override
	public void onPlayerStateChanged(
			boolean playWhenReady,
			int state) {
		// Logs the elapsed time, the playWhenReady flag and the one-letter code that
		// playbackStateName gives the state.
		Log.d(
				TAG,
				"state [" + currentPositionText() + ", " + playWhenReady +
				", " + playbackStateName(
				state) + "]");
	}

	@Override
	public void onPositionDiscontinuity() {
		Log.d(
				TAG, "positionDiscontinuity");
	}

	@Override
	public void onTimelineChanged(
			Timeline
					timeline,
			Object
					manifest) {
		int periodCount = timeline.getPeriodCount();
		int windowCount = timeline.getWindowCount();
		// The header line leaves its bracket open; the final "]" logged at the end of the method
		// closes the block.
		Log.d(
				TAG,
				"sourceInfo [" + "periodCount=" + periodCount + ", "
				+ "windowCount" + "=" + windowCount);
		// Prints at most the first three periods; with 5 periods, i runs 0 to 2 and the check
		// below appends "  ...".
		for ( int i = 0 ; i < Math.min(
				periodCount, 3) ; i++ ) {
			// Overwrites the shared period object, which is read immediately on the next line.
			timeline
					.getPeriod(
							i,
							period);
			// The duration goes through formatElapsed, so a 90000 ms period prints as "90.00".
			Log.d(
					TAG, "  " + "period [" +
					                             formatElapsed(
			                             period.getDurationMs()) + "]");
		}
		if ( periodCount > 3 ) {
			Log.d(
					TAG, "  ...");
		}
		// Same three-entry cap for windows, and each window also logs its seekable and dynamic
		// flags.
		for ( int i = 0 ; i < Math.min(
				windowCount, 3) ; i++ ) {
			timeline
					.getWindow(
					i, window);
			Log.d(TAG,
			      "  " + "window [" +
			      formatElapsed(
					      window.getDurationMs()) +
			      ", " + window.isSeekable + ", " + window.isDynamic +
			      "]");
		}
		if ( windowCount > 3 ) {
			Log.d(TAG, "  ...");
		}
		Log.d(TAG, "]");
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		// Logged at error level with the exception attached, so the stack trace appears with the
		// entry.
		Log.e(TAG, "playerFailed [" + currentPositionText() + "]",
		      e);
	}

	@Override
	public void onVideoSizeChanged(
			int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		// Do nothing
	}

	@Override
	public void onRenderedFirstFrame(Surface surface) {
		// Do nothing
	}

	@Override
	public void onMetadata(List<Id3Frame> id3Frames) {
		// Frame types are tested in this order, and the first match wins. Any other type logs only
		// its id field.
		for ( Id3Frame frame : id3Frames ) {
			if ( frame instanceof TxxxFrame ) {
				TxxxFrame txxxFrame = (TxxxFrame) frame;
				Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s", txxxFrame.id,
				                         txxxFrame.description, txxxFrame.value));
			} else if ( frame instanceof PrivFrame ) {
				PrivFrame priFrame = (PrivFrame) frame;
				Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s", priFrame.id,
				                         priFrame.owner));
			} else if ( frame instanceof GeobFrame ) {
				GeobFrame geobFrame = (GeobFrame) frame;
				Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
				                         geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
			} else if ( frame instanceof ApicFrame ) {
				ApicFrame apicFrame = (ApicFrame) frame;
				Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, description=%s",
				                         apicFrame.id, apicFrame.mimeType, apicFrame.description));
			} else if ( frame instanceof TextInformationFrame ) {
				TextInformationFrame textInformationFrame = (TextInformationFrame) frame;
				Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s", textInformationFrame.id,
				                         textInformationFrame.description));
			} else {
				// Fallback for any other Id3Frame subclass, since the base type exposes only its
				// id.
				Log.i(TAG, String.format("ID3 TimedMetadata %s", frame.id));
			}
		}
	}

	@Override
	public void onAudioEnabled(DecoderCounters counters) {
		// The decoder counters are ignored; only the elapsed time is recorded.
		Log.d(TAG, "audioEnabled [" + currentPositionText() + "]");
	}

	@Override
	public void onAudioSessionId(int audioSessionId) {
		Log.d(TAG, "audioSessionId [" + audioSessionId + "]");
	}

	@Override
	public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
	                                      long initializationDurationMs) {
		Log.d(TAG,
		      "audioDecoderInitialized [" + currentPositionText() +
		      ", " + decoderName + "]");
	}

	@Override
	public void onAudioInputFormatChanged(Format format) {
		Log.d(
				TAG, "audioFormatChanged [" + currentPositionText() + ", " +
				                           describeFormat(format) + "]");
	}

	@Override
	public void onAudioDisabled(DecoderCounters counters) {
		Log.d(TAG, "audioDisabled [" + currentPositionText() + "]");
	}

	@Override
	public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs,
	                                 long elapsedSinceLastFeedMs) {
		// Routed through logInternalError, so it is logged at error level with a null throwable,
		// showing the buffer size, its length in ms and the ms since the last feed.
		logInternalError(
				"audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs +
				", " + elapsedSinceLastFeedMs + "]", null);
	}

	@Override
	public void onVideoEnabled(DecoderCounters counters) {
		Log.d(TAG, "videoEnabled [" + currentPositionText() + "]");
	}

	@Override
	public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
	                                      long initializationDurationMs) {
		Log.d(TAG,
		      "videoDecoderInitialized [" + currentPositionText() +
		      ", " + decoderName + "]");
	}

	@Override
	public void onVideoInputFormatChanged(Format format) {
		Log.d(
				TAG, "videoFormatChanged [" + currentPositionText() + ", " +
				                           describeFormat(format) + "]");
	}

	@Override
	public void onVideoDisabled(DecoderCounters counters) {
		Log.d(TAG, "videoDisabled [" + currentPositionText() + "]");
	}

	@Override
	public void onDroppedFrames(int count, long elapsedMs) {
		// Only the dropped-frame count is logged; elapsedMs is not shown.
		Log.d(TAG, "droppedFrames [" + currentPositionText() + ", " + count
		           + "]");
	}

	@Override
	public void onLoadError(IOException e) {
		// Uses the same "loadError" label as the adaptive-source overload below, so entries from
		// both look alike.
		logInternalError("loadError", e);
	}

	@Override
	public void onLoadStarted(
			DataSpec loadEventInfo,
			int dataType, int trackType, Format trackFormat, int trackSelectionReason,
			Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
			long elapsedRealtimeMs) {
		// Do nothing.
	}

	@Override
	public void onLoadCompleted(DataSpec loadEventInfo,
			int dataType, int trackType, Format trackFormat, int trackSelectionReason,
			Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
			long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
		// Do nothing.
	}

	@Override
	public void onLoadCanceled(
			DataSpec loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
			Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
			long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
		// Do nothing.
	}

	@Override
	public void onLoadError(
			DataSpec loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
			Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
			long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded,
			IOException error, boolean wasCanceled) {
		// Only the exception is logged; the data spec, track details, timings and wasCanceled flag
		// are dropped.
		logInternalError("loadError", error);
	}

	@Override
	public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
	                                      Object trackSelectionData, long mediaTimeMs) {
		// Do nothing.
	}

	@Override
	public void onTracksChanged(MappingTrackSelector.TrackInfo
			              trackInfo) {
		// Builds nested blocks of renderer, then group, then track, and each block closes with its
		// own bracket line.
		Log.d(TAG, "Tracks [");
		// Log tracks associated to renderers.
		for ( int rendererIndex = 0 ; rendererIndex < trackInfo.rendererCount ;
		      rendererIndex++ ) {
			TrackGroupArray rendererTrackGroups = trackInfo
					.getTrackGroups(
					rendererIndex);
			TrackSelection
					trackSelection = trackInfo
					.getTrackSelection(rendererIndex);
			// A renderer with no track groups prints nothing at all, not even an empty block.
			if ( rendererTrackGroups.length > 0 ) {
				Log.d(TAG, "  Renderer:" + rendererIndex + " [");
				for ( int groupIndex = 0 ; groupIndex < rendererTrackGroups
						.length ; groupIndex++ ) {
					TrackGroup group = rendererTrackGroups
							.get(
							groupIndex);
					// A group with fewer than two tracks shows "N/A" whatever support value the
					// selector reports.
					String adaptiveSupport = adaptiveSupportName(
							group.length, trackInfo.getAdaptiveSupport(
							rendererIndex, groupIndex,
							false));
					Log.d(TAG,
					      "    Group:" + groupIndex + ", "
					      + "adaptive_supported" + "=" +
					      adaptiveSupport + " [");
					for ( int trackIndex = 0 ; trackIndex < group.length ;
					      trackIndex++ ) {
						// A track is marked "[X]" only when this renderer's selection uses this
						// exact group object and contains the track index.
						String status = trackStatus(
								trackSelection, group,
								trackIndex);
						String formatSupport = trackSupportName(trackInfo.getTrackFormatSupport(rendererIndex,
						                                                                       groupIndex, trackIndex));
						Log.d(TAG, "      " + status + " Track:" +
						           trackIndex + ", " +
						           describeFormat(group.getFormat(trackIndex)) + ", " + "supported" +
						           "=" +
						           formatSupport);
					}
					Log.d(TAG, "    ]");
				}
				Log.d(TAG, "  ]");
			}
		}
		// Log tracks not associated with a renderer.
		TrackGroupArray
				unassociatedTrackGroups = trackInfo
				.getUnassociatedTrackGroups();
		// Groups that no renderer can play are listed under "Renderer:None". Each track is shown
		// unchecked, with support code 0, which trackSupportName prints as "NO".
		if ( unassociatedTrackGroups.length > 0 ) {
			Log.d(TAG, "  Renderer:None [");
			for ( int groupIndex = 0 ; groupIndex <
			                           unassociatedTrackGroups
					.length ; groupIndex++ ) {
				Log.d(TAG, "    Group:" + groupIndex + " [");
				TrackGroup
						trackGroup = unassociatedTrackGroups
						.get(
						groupIndex);
				for ( int trackIndex = 0 ; trackIndex < trackGroup
						.length ; trackIndex++ ) {
					String status = checkedMark(
							false);
					String formatSupport = trackSupportName(0);
					Log.d(TAG,
					      "      " + status + " Track:" +
					      trackIndex + ", " +
					      describeFormat(trackGroup.getFormat(trackIndex)) + ", " + "supported"
					      + "=" + formatSupport);
				}
				Log.d(TAG, "    ]");
			}
			Log.d(TAG, "  ]");
		}
		Log.d(TAG, "]");
	}

    // Internal methods.

	private void logInternalError(String type, Exception e) {
		// Error-level entry carrying the elapsed time and a type label; e may be null, in which
		// case no stack trace is added.
		Log.e(TAG,
		      "internalError [" + currentPositionText() + ", " +
		      type + "]", e);
	}

	private String currentPositionText() {
		// For example, 2500 ms after construction this yields "2.50".
		return formatElapsed(SystemClock.elapsedRealtime()
		                     - startTimeMs);
	}

	/**
	 * Shared formatter for all seconds values. Locale.US gives a '.' decimal point, and exactly
	 * two fraction digits with no grouping turn 12345.6 into "12345.60".
	 */
	private static final NumberFormat timeFormat;

	static {
		timeFormat = NumberFormat
				.getInstance(Locale.US);
		timeFormat.setMinimumFractionDigits(
				2);
		timeFormat.setMaximumFractionDigits(
				2);
		timeFormat.setGroupingUsed(
				false);
	}

	private static String formatElapsed(long timeMs) {
		// The value Long.MIN_VALUE + 1 prints as "?". Any other value is divided by 1000 as a
		// float, so 1234 ms gives 1.234 and prints as "1.23".
		return timeMs == -9223372036854775807L ? "?" : timeFormat
				.format((float) timeMs / 1000);
	}

	/**
	 * Maps state values 1 to 4 to single-letter codes, and any other value to "?".
	 */
	private static String playbackStateName(
			int state) {
		switch ( state ) {
			case 2:
				return "B";
			case 4:
				return "E";
			case 3:
				return "R";
			case 1:
				return "I";
			default:
				return "?";
		}
	}

	/**
	 * Maps support values 0 to 3 to names; unknown values print "?".
	 */
	private static String trackSupportName(int trackSupport) {
		switch ( trackSupport ) {
			case 3:
				return "YES";
			case 2:
				return "NO_EXCEEDS_CAPABILITIES";
			case 1:
				return "NO_UNSUPPORTED_TYPE";
			case 0:
				return "NO";
			default:
				return "?";
		}
	}

	private static String adaptiveSupportName(int trackGroupLength,
	                                          int trackSelectionSupport) {
		// The length is checked first, so a group of 0 or 1 tracks never reaches the switch.
		if ( trackGroupLength < 2 ) {
			return "N/A";
		} else {
			switch ( trackSelectionSupport ) {
				case 4:
					return "YES_NOT_SEAMLESS";
				case 0:
					return "NO";
				case 8:
					return "YES";
				default:
					return "?";
			}
		}
	}

	private static String describeFormat(
			Format
					format) {
		// A null format returns the text "null", so callers can pass formats that may be absent.
		if ( format == null ) {
			return "null";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(
				"id=").append(format.id).append(
				", mimeType=")
		       .append(format.sampleMimeType);
		// Each optional field is appended only when it is not -1. An audio format whose width is
		// -1, for example, gets no "res=" part.
		if ( format.bitrate != -1 ) {
			builder
					.append(", bitrate=").append(
					format.bitrate);
		}
		// The resolution is shown only when both dimensions are set; a format with only one of
		// them set skips it.
		if ( format.width != -1 && format.height != -1 ) {
			builder
					.append(", res=").append(
					format.width)
			       .append("x").append(
					format.height);
		}
		if ( format.frameRate != -1.0F ) {
			builder
					.append(", fps=").append(
					format.frameRate);
		}
		if ( format.channelCount != -1 ) {
			builder
					.append(", channels=").append(
					format.channelCount);
		}
		if ( format.sampleRate != -1 ) {
			builder
					.append(", sample_rate=").append(
					format.sampleRate);
		}
		// The language is the one reference field checked against null rather than -1.
		if ( format.language != null ) {
			builder
					.append(", language=").append(
					format.language);
		}
		return builder.toString();
	}

	private static String trackStatus(
			TrackSelection
					trackSelection, TrackGroup group,
			int trackIndex) {
		// The null check comes first, so a renderer with no selection marks all of its tracks
		// unchecked.
		return checkedMark(
				trackSelection != null && trackSelection.getTrackGroup() == group
				&& trackSelection.indexOf(trackIndex) != -1);
	}

	private static String checkedMark(boolean checked) {
		return checked ? "[X]" : "[ ]";
	}

}
