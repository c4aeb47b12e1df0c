/*
 * Mutable value object for one download update: a message, a status code, a progress value, and
 * downloaded and total byte counts, each with a getter and a setter.
 */
package com.eltator.mobile.eventbus;

public class DownLoadBean {

    private String msg;

    private int status;

    private long downloadBytes;

    private long totalBytes;

    private int updateProgress;

    /**
     * Fields not passed keep their Java defaults, so this bean reports status 0 and zero byte
     * counts.
     */
    public DownLoadBean(String msg, int updateProgress) {
        this.msg = msg;
        this.updateProgress = updateProgress;
    }

    public long getDownloadBytes() {
        return downloadBytes;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getUpdateProgress() {
        return updateProgress;
    }

    public void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUpdateProgress(int updateProgress) {
        this.updateProgress = updateProgress;
    }

    public DownLoadBean(String msg, int updateProgress, int status) {

        this.msg = msg;
        this.status = status;
        this.updateProgress = updateProgress;
    }

    /**
     * Only this constructor sets the byte counts. With the others they stay 0 until the setters
     * are called.
     */
    public DownLoadBean(String msg, int updateProgress, int status, long downloadBytes, long totalBytes) {
        this.msg = msg;
        this.status = status;
        this.updateProgress = updateProgress;
        this.downloadBytes = downloadBytes;
        this.totalBytes = totalBytes;
    }
}
