// Stand-in for the app's API client library (com.work.api.open): answer of downFile: the saved file's path, or
// the decoded image when no file was asked for.
package com.work.api.open.model;

import android.graphics.Bitmap;

import com.http.network.model.ResponseWork;

public class DownFileResp extends ResponseWork {
    private transient Bitmap bitmap;
    private transient String saveFilePath;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }
}
