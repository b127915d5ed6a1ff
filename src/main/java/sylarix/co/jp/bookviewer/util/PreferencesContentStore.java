/*
 * Contract for a key-based store of string content and boolean flags, with clearing per key.
 */
package sylarix.co.jp.bookviewer.util;

public interface PreferencesContentStore {
	
	public void write(String key, String content);
	public void writeFlg(String key, boolean flg);
	
	public String read(String key);
	
	public void clear(String key);
}
