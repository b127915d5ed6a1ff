/*
 * Enumerates three media kinds: unknown, audio and video.
 */
package sylarix.co.jp.bookviewer.util;

public enum MediaType {
	UnknownType, AudioType, VideoType
}
