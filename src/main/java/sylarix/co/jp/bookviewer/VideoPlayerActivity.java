/*
 * Plays one local video file whose path comes from the launching intent under MEDIA_PATH_KEY,
 * using the app's own VideoView with a standard MediaController. onCreate opens the file, hands
 * its descriptor to the view, seeks to the saved position and starts playback. The lifecycle
 * callbacks pause on pause, rewind on restart and stop playback on destroy. onSaveInstanceState
 * records the position that onCreate restores. A missing path, a failed open and a playback error
 * each end in a modal dialog whose OK button finishes the activity.
 */
package sylarix.co.jp.bookviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.MediaController;

import sylarix.co.jp.bookviewer.view.VideoView;
import sylarix.co.jp.pressurevessels.R;

import java.io.FileInputStream;

/** Custom Video View activity. **/
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Intent extra key under which callers pass the path of the video file to play.
	 */
	public static final String MEDIA_PATH_KEY = "media_path_key";
	public static final String ERROR_MESSGAE_KEY = "error_messgae_key";
	private static final String LAST_POSITION = "last_current_position";
	private static final String SAVED_PLAYING_STATE = "is_playing";

	private String mediaPath;

	private int lastPosition;

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view_activity);
		lastPosition = 0;
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		// Playback starts at 0 unless the activity is being recreated. In that case it starts from
		// the position onSaveInstanceState stored.
		if (savedInstanceState != null) {
			lastPosition = savedInstanceState.getInt(LAST_POSITION);
		}
		mediaPath = getIntent().getExtras().getString(MEDIA_PATH_KEY);
		if (mediaPath == null) {
			showFileNotExsits();
		} else {
			try {
				FileInputStream fileInputStream = new FileInputStream(mediaPath);
				try {
					// The player takes its own copy of the descriptor, so the stream is closed here.
					mVideoView.setVideoFD(fileInputStream.getFD());
				} finally {
					fileInputStream.close();
				}
				mVideoView.seekTo(lastPosition);
				mVideoView.start();
			} catch (Exception e) {
				e.printStackTrace();
				showFileFormatIsIllegal();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mVideoView != null) {
			mVideoView.setStartWhenPrepared(false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		synchronized (mVideoView) {
			if (mVideoView != null) {
				// A restart always rewinds to the beginning and leaves the video unstarted, rather
				// than continuing from where it stopped.
				lastPosition = 0;
				mVideoView.setStartWhenPrepared(false);
				mVideoView.seekTo(lastPosition);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(SAVED_PLAYING_STATE, mVideoView.isPlaying()); // Save
		if (mVideoView != null) {
			// Playback is paused before the position is read, so the stored value matches the
			// frame on screen. LAST_POSITION is the value onCreate reads back after recreation.
			mVideoView.pause();
			lastPosition = mVideoView.getCurrentPosition();
			mVideoView.seekTo(lastPosition);
		}

		outState.putInt(LAST_POSITION, lastPosition); // Save
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Only the press, not a move or a release, toggles the controls, so one tap flips their
		// visibility once. Returning false leaves the event unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mVideoView != null && mVideoView.canShowMediaController()) {
				mVideoView.toggleMediaControlsVisiblity();
			}
		}
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mVideoView != null && mVideoView.canShowMediaController()) {
				mVideoView.toggleMediaControlsVisiblity();
			}
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, final int what, final int extra) {
		// The dialog is built on the UI thread and skipped when the activity has no window.
		// Returning false reports the error as not handled.
		VideoPlayerActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Window wd = VideoPlayerActivity.this.getWindow();
				if (wd != null) {
					showFileFormatIsIllegal();
				}
			}
		});
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Once the media is prepared, toggles the controls and then re-measures and redraws the
		// view now that content is loaded.
		VideoPlayerActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mVideoView != null && mVideoView.canShowMediaController()) {
					mVideoView.toggleMediaControlsVisiblity();
				}
				mVideoView.requestLayout();
				mVideoView.invalidate();
			}
		});

	}

	/**
	 * Both error dialogs show the same text and cannot be cancelled, so the back key does not
	 * dismiss them. OK is the only way out, and it finishes the activity. This one is used when no
	 * path extra was given.
	 */
	private void showFileNotExsits() {
		String title = "エラー";
		String message = "動画ファイルがエラーが発生したので、開くことができません。";

		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								VideoPlayerActivity.this.finish();
							}
						}).setCancelable(false).show();
	}

	private void showFileFormatIsIllegal() {
		String title = "エラー";
		String message = "動画ファイルがエラーが発生したので、開くことができません。";

		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								VideoPlayerActivity.this.finish();
							}
						}).setCancelable(false).show();
	}
}
