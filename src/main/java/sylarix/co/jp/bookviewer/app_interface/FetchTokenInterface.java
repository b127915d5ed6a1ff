/*
 * Declares a single callback that receives one message string.
 */
package sylarix.co.jp.bookviewer.app_interface;

public interface FetchTokenInterface {
    void finishGetToken(String message);
}
