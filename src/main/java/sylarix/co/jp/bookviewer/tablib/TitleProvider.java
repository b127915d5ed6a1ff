/*
 * Gives the title of the page at a position.
 */
package sylarix.co.jp.bookviewer.tablib;

/**
 * A pager adapter that names its pages for a tab indicator.
 */
public interface TitleProvider {
	String getTitle(int position);
}
