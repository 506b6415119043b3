package com.prirorio.share.net;

/**
 * Runs on the main thread once HttpHelper has the response body.
 */
public abstract class HttpTask implements Runnable {
    private byte[] data;

    void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
