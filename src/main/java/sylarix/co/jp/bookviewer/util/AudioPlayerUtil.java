/*
 * Plays one local audio file through MediaPlayer and reports start, natural finish, stop and pause
 * to an AudioPlayingListener, each tagged with tag. The constructor only checks that the file
 * exists; startPlaying opens it, prepares synchronously, starts playback and launches an
 * AudioListener task that polls the player until playback ends, then releases it and reports the
 * finish. pausePlaying cancels that task and continuePlaying starts a new one.
 * audioPlayingListener and tag must be set before startPlaying, which calls the listener directly.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Audio player controller
 *
 */
public class AudioPlayerUtil {
	/**
	 * Codes returned by startPlaying; the values used are 0, 1, 2, 4 and 5.
	 */
	public static int ILLEGAL_ERROR_NONE = 0;
	public static int ILLEGAL_ERROR_FORMAT_ERROR = 1;
	public static int ILLEGAL_ERROR_FILE_NOT_EXIST = 2;
	public static int ILLEGAL_ERROR_NO_IDENTIFICATION = 5;
	public static int ILLEGAL_ERROR_CORRUPTED = 4;
	
	private FileInputStream audioFileInputStream;
	private String audioURL;
	private MediaPlayer mediaPlayerController = null;
	/**
	 * Set from outside through setCorrupted; when true, startPlaying prepares the player but does
	 * not start it.
	 */
	private boolean corrupted = false;
	private int illegalError = ILLEGAL_ERROR_NONE;
	
	public AudioPlayingListener audioPlayingListener;
	public int tag;
	
	public boolean isIllegal;
	public boolean isPause;
	private AudioListener audioListener;

	public AudioPlayerUtil(Context context, String audioURL) {
		File file = null;
		illegalError = ILLEGAL_ERROR_NONE;

		file = new File(audioURL);
		this.audioURL = audioURL;
		// A missing file is recorded here, and startPlaying then does nothing and returns 2.
		if (!file.exists()) {
			illegalError = ILLEGAL_ERROR_FILE_NOT_EXIST;
		} else {
			this.isIllegal = false;
			this.isPause = false;
			audioListener = new AudioListener();
            audioListener.audioPlayerUtil = this;
            audioListener.audioPlayingListener = this.audioPlayingListener;
		}
	}

	/**
	 * Start playing and background listening
	 */
	public int startPlaying() {
		try {
			if (illegalError != ILLEGAL_ERROR_FILE_NOT_EXIST) {
				File file = null;
				file = new File(audioURL);
				audioFileInputStream = new FileInputStream(file);
				FileDescriptor fd = audioFileInputStream.getFD();

				if (!file.exists()) {
					illegalError = ILLEGAL_ERROR_FILE_NOT_EXIST;
				} else {
					mediaPlayerController = new MediaPlayer();
					mediaPlayerController.setDataSource(fd);
					// Synchronous prepare; an IOException from it or from setDataSource becomes
					// ILLEGAL_ERROR_FORMAT_ERROR and releases the player.
					mediaPlayerController.prepare();

					if (!isCorrupted()) {
						mediaPlayerController.start();
						isPause = false;
						audioPlayingListener.audioStartingPlayingTime(tag);
						startAudioListener();
					} else {
						illegalError = ILLEGAL_ERROR_CORRUPTED;
					}
				}
			}
		} catch (IOException e) {
			illegalError = ILLEGAL_ERROR_FORMAT_ERROR;
			if (mediaPlayerController != null)
				mediaPlayerController.release();
		} catch (Exception e) {
			// Any other failure, such as a null listener at audioStartingPlayingTime, yields code
			// 5.
			illegalError = ILLEGAL_ERROR_NO_IDENTIFICATION;
		} finally {
			// The player keeps its own copy of the descriptor once setDataSource returns.
			try {
				if (audioFileInputStream != null)
					audioFileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Zero means playback started; any other value is one of the ILLEGAL_ERROR codes.
		return illegalError;
	}
	
    public void startAudioListener() {
    	audioListener = new AudioListener();
    	audioListener.execute(this, audioPlayingListener);
	}

	/**
	 * Stop playing and stop background listening
	 */
	public boolean stopPlaying() {
		try {
			cancelAudioListener();
			// Returns false when startPlaying never created a player; otherwise stops, releases,
			// notifies the stop and returns true.
			if (mediaPlayerController == null) {
				return false;
			} else {
				if (mediaPlayerController.isPlaying()) {
					mediaPlayerController.stop();
				}
				mediaPlayerController.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		audioPlayingListener.audioStopPlaying(tag);
		return true;
	}

	/**
	 * Pause playing background listening
	 */
	public boolean pausePlaying() {
		// Set before the task is cancelled so a poll already running sees the pause and does not
		// treat the halted player as finished.
		isPause = true;
		cancelAudioListener();
		audioListener = null;
		try {
			// Returns false without touching the player when nothing is playing.
			if (mediaPlayerController == null || !mediaPlayerController.isPlaying()) {
				return false;
			}
			mediaPlayerController.pause();
			audioPlayingListener.audioPausePlaying(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Continue playing previous audio
	 */
	public boolean continuePlaying() {
		try {
			// Returns false when there is no player or it is already playing.
			if (mediaPlayerController == null || mediaPlayerController.isPlaying()) {
				return false;
			}
			// The watcher that pausePlaying stopped is started again.
			mediaPlayerController.start();
			isPause = false;
			startAudioListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void cancelAudioListener() {
		if (audioListener != null){
			audioListener.cancel(true);
		}
	}

	/**
	 * Returns whether the audio has been marked as corrupted
	 */
	public boolean isCorrupted() {
		return corrupted;
	}

	public void setCorrupted(boolean corrupted) {
		this.corrupted = corrupted;
	}

	/**
	 * Async task to listening if audio playing is complete
	 */
	public class AudioListener extends AsyncTask<Object, String, Void> {

		public AudioPlayerUtil audioPlayerUtil;
		public AudioPlayingListener audioPlayingListener;

		@Override
		protected Void doInBackground(Object... objects) {
			try {
				audioPlayerUtil = (AudioPlayerUtil) objects[0];
				audioPlayingListener = (AudioPlayingListener) objects[1];
				
				do {
					// Not playing and not paused means playback reached its end, so the player is
					// released and the finish is reported once.
					if (!audioPlayerUtil.mediaPlayerController.isPlaying() && !audioPlayerUtil.isPause) {
						audioPlayerUtil.mediaPlayerController.release();
						try {
							if (audioPlayerUtil.audioFileInputStream != null)
								audioPlayerUtil.audioFileInputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						audioPlayingListener.audioFinishPlayingTime(audioPlayerUtil.tag);
						return null;
					}
					
					if (audioPlayingListener == null) {
						audioPlayerUtil.stopPlaying();
						return null;
					}
					
				} while (!isCancelled() && audioPlayerUtil != null && audioPlayingListener != null);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}


}
