// Stand-in for the app's API client library (com.work.api.open): request of downFile: the URL to GET and,
// optionally, the folder and file name to save it to.
package com.work.api.open.model;

import com.http.network.model.RequestWork;

public class DownFileReq extends RequestWork {
    private String downloadUrl;
    private String dirFile;
    private String fileName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDirFile() {
        return dirFile;
    }

    public void setDirFile(String dirFile) {
        this.dirFile = dirFile;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
