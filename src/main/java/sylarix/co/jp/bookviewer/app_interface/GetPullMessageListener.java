/*
 * Declares one callback method whose only argument is a message string.
 */
package sylarix.co.jp.bookviewer.app_interface;

public interface GetPullMessageListener {
    void finishGetPullMessage(String message);
}
