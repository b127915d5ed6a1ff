/*
 * Declares an empty public class with no fields or methods.
 */
package lorrabex.co.jp.bookviewer.handler;

public class ResponseHandler {
}
