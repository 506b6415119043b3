/*
 * Runs an HTTP request on a shared thread pool and reads the whole body into a byte array. It
 * stores the body on the HttpTask with setData, then posts that task to the main looper, so run
 * sees getData filled in. A failure stops before the post, so the caller gets no callback and only
 * a warning under the HttpHelper tag.
 */
package com.prirorio.share.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes HTTP requests off the main thread and hands the body to an HttpTask on the main thread.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * A cached pool reuses idle threads and creates new ones as requests arrive, with no upper
     * bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * A failed request (no connection, a status other than 2xx) is logged and the task never runs.
     */
    public static void getUrlDataAsyncFull(final String method, final String url, final HttpTask task) {
        // The handler is created on the calling thread but bound to the main looper, so the post
        // works from any caller.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // setData must come before post so the body is in place when the task runs on
                    // the main thread.
                    task.setData(request(method, url));
                    main.post(task);
                } catch (IOException e) {
                    Log.w(TAG, method + " " + url + " failed: " + e);
                }
            }
        });
    }

    private static byte[] request(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            int status = connection.getResponseCode();
            // Any status outside 200–299, such as 401, becomes an IOException and reaches the
            // catch in getUrlDataAsyncFull instead of a callback.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
