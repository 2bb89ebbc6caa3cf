/*
 * Download callbacks plus error reporting and the UpdateInfo being downloaded.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public interface IDownloadAgent extends OnDownloadListener {

    void setError(UpdateError error);

    UpdateInfo getInfo();
}
