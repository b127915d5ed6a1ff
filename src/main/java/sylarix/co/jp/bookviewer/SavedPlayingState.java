/*
 * Records a saved playback state: nothing saved, Playing or Pausing.
 */
package sylarix.co.jp.bookviewer;

enum SavedPlayingState {
    NoSavedInformation,
    Playing,
    Pausing
}
