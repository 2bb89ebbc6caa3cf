/*
 * Downloads url into file, reporting through the given IDownloadAgent.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

import java.io.File;

public interface IUpdateDownloader {
    void download(IDownloadAgent agent, String url, File file);
}
