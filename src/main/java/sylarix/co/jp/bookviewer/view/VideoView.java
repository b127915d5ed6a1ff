/*
 * Plays video from a file descriptor on this SurfaceView and drives a MediaController through the
 * MediaPlayerControl methods. setVideoFD releases any earlier player, builds a new one and
 * prepares it in the background. mPrepared gates every call into the player, so control calls made
 * before preparation fall back to stored values or defaults. A start or seek requested early is
 * replayed by the prepared callback. The surface callbacks and setVideoFD each attach the display,
 * so surface and player may appear in either order.
 */
package sylarix.co.jp.bookviewer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays a video given as a file descriptor on a surface, with a MediaController. start() and
 * seekTo() before the player is prepared are kept and applied once it is.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl, SurfaceHolder.Callback {
	private MediaPlayer mMediaPlayer;
	private MediaController mMediaController;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	/**
	 * Set only by the prepared callback; cleared on error and on release.
	 */
	private boolean mPrepared;
	/**
	 * Kept across re-preparation: start sets it, and only pause or setStartWhenPrepared clear it.
	 */
	private boolean mStartWhenPrepared;
	/**
	 * Zero means no pending seek, because the prepared callback skips a seek to 0.
	 */
	private int mSeekWhenPrepared;
	private SurfaceHolder mSurfaceHolder;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		controller.setMediaPlayer(this);
		controller.setAnchorView(this);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	/** Opens the video and starts preparing it; errors go to the OnErrorListener. */
	public void setVideoFD(FileDescriptor fd) throws IOException {
		// Releases the previous player first, so only one MediaPlayer is held at a time.
		stopPlayback();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Set before the listener runs, so the listener can already use the control
				// methods on this view.
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mSeekWhenPrepared != 0) {
					mp.seekTo(mSeekWhenPrepared);
				}
				if (mStartWhenPrepared) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Marks the player unusable, so control calls stop reaching it after an error.
				mPrepared = false;
				// With no listener this returns false, which MediaPlayer treats as unhandled and
				// follows with its completion callback.
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
		mMediaPlayer.setDataSource(fd);
		// The surface may not exist yet. In that case surfaceCreated attaches it later.
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
		// Returns at once. The prepared or error callback arrives later on the looper.
		mMediaPlayer.prepareAsync();
	}

	public void setStartWhenPrepared(boolean startWhenPrepared) {
		mStartWhenPrepared = startWhenPrepared;
	}

	public boolean canShowMediaController() {
		return mMediaController != null && mPrepared;
	}

	public void toggleMediaControlsVisiblity() {
		if (mMediaController.isShowing()) {
			mMediaController.hide();
		} else {
			mMediaController.show();
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
		}
	}

	@Override
	public void start() {
		// Recorded even while unprepared, so the prepared callback starts playback.
		mStartWhenPrepared = true;
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	@Override
	public void pause() {
		// Clears the pending start, so a pause before preparation stops the later auto-start.
		mStartWhenPrepared = false;
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			// Stored, and then applied by the prepared callback.
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		// Before preparation this reports the pending seek, so the controller's bar shows the
		// requested position.
		return mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	@Override
	public int getDuration() {
		// -1 while no duration is known.
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getBufferPercentage() {
		// Reports full buffering once prepared, and none before.
		return mPrepared ? 100 : 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		// 0 when no player exists.
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaches the display so the player no longer renders to a surface that is gone.
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
