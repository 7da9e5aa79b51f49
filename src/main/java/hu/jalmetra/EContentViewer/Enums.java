package hu.jalmetra.EContentViewer;

/**
 * Enum holder of the framework.
 */
public class Enums {

    /**
     * How the content viewer shows a page: a single content page, or the list of the last seen
     * pages (launch extra "PageType").
     */
    public enum PageType {
        ptContent, ptLastSeen
    }

    /**
     * Named parts of a content page that the page classes fill.
     */
    public enum PagePartName {
        ptnBody, ptnDeviceReadyScript
    }
}
