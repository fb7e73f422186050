/*
 * Base for resumable HTTP downloads run on a pool thread. run checks the network and getUrl, then
 * streams the response into getDownloadFile, resuming a partial file with a Range header. It
 * reports through onStart, onProgress and then onFinish, onCancel or onFail, all on the worker
 * thread; subclasses post to the shared main-thread handler for UI work. cancel depends on the
 * Future passed to setFuture.
 */
package com.bravimex.weather.wallpaper.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravimex.weather.background.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class DownloadTask extends BaseTask implements Runnable {

    private Future<?> future;

    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by cancel from another thread and checked at the start of run and between read chunks.
     */
    private boolean cancelled = false;
    private HttpGet request;

    protected Context context;

    protected DownloadTask(Context context) {
        this.context = context;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public boolean isRunning() {

        // A task still waiting in the pool queue counts as running, because its Future is not
        // done.
        return future != null && !future.isDone() && !future.isCancelled();
    }

    public void cancel() {
        if (isRunning()) {
            // For a pending task, the flag stops run at its next check, and the abort makes a
            // blocked read throw so that the catch reports onCancel.
            cancelled = true;
            if (request != null) {
                try {
                    request.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(future != null)  {
            // The Future is already done here, so cancel(true) changes nothing; onCancel is called
            // directly so the listener still hears of it.
            future.cancel(true);
            onCancel();
        }

    }

    @Override
    public void run() {
        // A task cancelled while queued does not start. The flag is cleared once the cancel is
        // reported, so a task cancelled earlier can run again when it is resubmitted.
        if (cancelled) {
            cancelled = false;
            onCancel();
            return;
        }

        if (!CommonUtils.isNetworkAvailable(context)) {
            onFail("network is not open");
            return;
        }

        String downloadUrl = getUrl();
        if(TextUtils.isEmpty(downloadUrl)) {
            onFail("downloadUrl is null");
            return;
        }

        onStart();

        BufferedInputStream bis = null;
        RandomAccessFile raf = null;

        try {
            DefaultHttpClient client = createHttpClient();
            request = new HttpGet(downloadUrl);

            long totalSize = 0;
            long currentSize = 0;

            File destFile = getDownloadFile();
            if (destFile == null) {
                onFail("download file is error");
                return;
            }

            if (destFile.exists() && destFile.isFile()) {
                totalSize = destFile.length();
            }

            // Resume a partial file, re-fetching its last 1 KB
            if (totalSize > 1024) {
                // For a 5000-byte file, currentSize is 3976 and the header asks for bytes=3976-. A
                // file of 1024 bytes or less is fetched from the start.
                currentSize = totalSize - 1024;
                request.addHeader("RANGE", "bytes=" + currentSize + "-");
            }

            HttpResponse response = client.execute(request);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != HttpStatus.SC_OK && statusLine.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                onFail("response code return error : " + statusLine.getStatusCode());
                return;
            }
            // A 200 means the server ignored the range and sent the whole file, so writing
            // restarts at 0.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                currentSize = 0;
            }

            HttpEntity entity = response.getEntity();
            // This counts only the bytes in this response, or -1 when the length is unknown.
            totalSize = entity.getContentLength();
            // Resuming at 3976 with 1024 bytes in the response gives a total of 5000. In other
            // cases the response length is kept unless it is 1024 or less, including -1, and then
            // the total is 0.
            if (currentSize > 1024) {
                totalSize += currentSize;
            } else if (totalSize <= 1024) {
                totalSize = 0;
            }

            bis = new BufferedInputStream(entity.getContent());
            raf = new RandomAccessFile(destFile, "rw");
            // The file is cut at the write offset, which is the start when the server ignores the
            // range and sends the whole file with 200.
            raf.setLength(currentSize);
            raf.seek(currentSize);

            onProgress(currentSize, totalSize);

            int length = 0;
            byte buf[] = new byte[4096];
            while (!cancelled) {
                length = bis.read(buf, 0, buf.length);

                // Called before the chunk is added, so each report lags one read; the final -1
                // read reports the full count.
                onProgress(currentSize, totalSize);

                if (length == -1) {
                    break;
                }

                currentSize += length;
                raf.write(buf, 0, length);
            }

            if (cancelled) {
                onCancel();
            } else {
                onFinish();
            }

        } catch (Exception e) {
            // An aborted request throws here, and the flag tells a cancel apart from a real
            // failure.
            if (!cancelled) {
                onFail(e.getMessage());
            } else {
                onCancel();
            }

            e.printStackTrace();
        } finally {
            // Cleared on every exit from the try so that a resubmitted task does not stop at once.
            cancelled = false;
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected abstract String getUrl();

    protected abstract File getDownloadFile();

    protected abstract void onStart();

    protected abstract void onProgress(long length, long total);

    protected abstract void onFinish();

    protected abstract void onCancel();

    protected abstract void onFail(String error);

}
