/*
 * Replacement for the afinal HTTP library, which is not served: GET and file download over
 * HttpURLConnection, on a background thread, with the callbacks on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.LongConsumer;

public class FinalHttp {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void get(final String url, final AjaxCallBack<String> callBack) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (check(conn, callBack)) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), body, 0, null);
                    String text = body.toString("UTF-8");
                    handler.post(() -> callBack.onSuccess(text));
                }
            } catch (IOException e) {
                handler.post(() -> callBack.onFailure(e, 0, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /**
     * Downloads url into target. With isResume and a partial file, asks for the rest and appends
     * it when the server answers 206; a server that answers 416 has nothing more to send.
     */
    public void download(final String url, final String target, final boolean isResume,
                         final AjaxCallBack<File> callBack) {
        // This download returns nothing to stop it with, unlike afinal, whose download returns an
        // HttpHandler.
        handler.post(callBack::onStart);
        new Thread(() -> {
            File file = new File(target);
            file.getParentFile().mkdirs();
            long have = isResume && file.exists() ? file.length() : 0;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                if (check(conn, callBack)) {
                    boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                    long start = append ? have : 0;
                    long total = start + conn.getContentLengthLong();
                    try (OutputStream out = new FileOutputStream(file, append)) {
                        // Posts onLoading after every read, unlike afinal, which limits onLoading
                        // calls to the callback's set rate.
                        copy(conn.getInputStream(), out, start, (current) ->
                                handler.post(() -> callBack.onLoading(total, current)));
                    }
                    handler.post(() -> callBack.onSuccess(file));
                }
            } catch (IOException e) {
                handler.post(() -> callBack.onFailure(e, 0, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /** Hands an HTTP error status to onFailure; true when the answer is a success. */
    private boolean check(HttpURLConnection conn, AjaxCallBack<?> callBack) throws IOException {
        int code = conn.getResponseCode();
        if (code < 400) {
            return true;
        }
        String message = conn.getResponseMessage();
        conn.disconnect();
        handler.post(() -> callBack.onFailure(new IOException("HTTP " + code), code, message));
        return false;
    }

    private static void copy(InputStream in, OutputStream out, long current, LongConsumer progress)
            throws IOException {
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                if (progress != null) {
                    progress.accept(current);
                }
            }
        }
    }
}
