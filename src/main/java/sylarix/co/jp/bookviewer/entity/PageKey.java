package sylarix.co.jp.bookviewer.entity;

/**
 * Locates a page by the three keys that order the pages table.
 */
public class PageKey {
    // Title group no
    public int groupNo;

    // Title classification no
    public int classNo;

    // Page index
    public int pageIndex;

    // Page backward
    public static PageKey backwardPageKey = null;

    // Page forward
    public static PageKey forwardPageKey = null;
}
