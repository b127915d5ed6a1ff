/*
 * Encodes with NO_WRAP, so the output has no line breaks, and decodes with DEFAULT, which accepts
 * them. A malformed string's IllegalArgumentException becomes the checked Base64DecoderException,
 * so callers must handle it.
 */
package sylarix.co.jp.bookviewer.util;

/**
 * Base64 of the server's request and reply bodies, on top of android.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String source) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
