/*
 * Callback through which a download reports its running downloaded total.
 */
package com.ralsazo.cbyshare.offline;

public interface DownloadProgressListener {
    /**
     * 得到下载的大小
     *
     * @param size
     */
    public void onDownloadSize(int size);
}
