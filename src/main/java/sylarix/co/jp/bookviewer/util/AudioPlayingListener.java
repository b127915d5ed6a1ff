/*
 * Callbacks that AudioPlayerUtil fires with its tag when audio starts, finishes, stops or pauses.
 */
package sylarix.co.jp.bookviewer.util;

/**
 * Observer (Listener)
 *
 */
public interface AudioPlayingListener {
	public void audioStartingPlayingTime(int tag);
	public void audioFinishPlayingTime(int tag);
	public void audioStopPlaying(int tag);
	public void audioPausePlaying(int tag);
}
