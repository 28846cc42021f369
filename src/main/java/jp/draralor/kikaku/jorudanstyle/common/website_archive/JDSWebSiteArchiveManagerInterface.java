package jp.draralor.kikaku.jorudanstyle.common.website_archive;

/**
 * Observer of JDSWebSiteArchiveManager.
 */
public interface JDSWebSiteArchiveManagerInterface {
    /**
     * @param success result of the download
     */
    void onDownloadComplete(Boolean success);

    /**
     * Forwarded from JDSNetworkUtilInterface.onDownloadProgress.
     */
    void onDownloadProgress(int total, int expected);
}
