package jp.draralor.kikaku.jorudanstyle.common;

/**
 * Observer of JDSNetworkUtil.downloadFile.
 */
public interface JDSNetworkUtilInterface {
    /**
     * Called after each block read.
     * @param sum bytes read so far
     * @param len content length, -1 when the server sends none
     */
    void onDownloadProgress(int sum, int len);
}
