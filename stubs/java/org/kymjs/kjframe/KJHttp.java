// Stand-in for KJFrame's KJHttp (HTTP library): real HttpURLConnection requests on a worker thread, replies on the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.c.m;
import org.kymjs.kjframe.c.q;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KJHttp {
    /** Requests whose reply is not yet posted to the main thread (a run or a test waits for them). */
    public static final java.util.concurrent.atomic.AtomicInteger pending = new java.util.concurrent.atomic.AtomicInteger();

    /** POSTs the params' JSON body. */
    public void c(String url, q params, boolean useCache, m callback) {
        // useCache is ignored, so every call goes to the network, where KJFrame can answer from
        // its cache.
        request("POST", url, params.json == null ? "" : params.json, callback);
    }

    /** GETs the url (the params carry no query values). */
    public void d(String url, q params, m callback) {
        request("GET", url, null, callback);
    }

    private void request(final String method, final String url, final String body, final m callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        pending.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String text;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    text = in == null ? "" : read(in);
                    conn.disconnect();
                } catch (IOException e) {
                    code = -1;
                    text = String.valueOf(e.getMessage());
                }
                final int status = code;
                final String reply = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status >= 200 && status < 300) {
                            callback.a(reply);
                        } else {
                            callback.a(status, reply);
                        }
                    }
                });
                pending.decrementAndGet();
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
