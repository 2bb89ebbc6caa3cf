/*
 * Download callbacks for start, integer progress updates and finish.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public interface OnDownloadListener {
    void onProgress(int progress);

    void onStart();

    void onFinish();
}
