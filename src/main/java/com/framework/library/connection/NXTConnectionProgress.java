/*
 * Mutable holder for the progress of one transfer: a URL fixed at construction, plus current and
 * maximum byte counts that stay zero until set.
 */
package com.framework.library.connection;

public class NXTConnectionProgress {
    private final String url;
    private long currentBytes;
    private long maxBytes;

    public NXTConnectionProgress(String connUrl) {
        this.url = connUrl;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public String getUrl() {
        return url;
    }
}
