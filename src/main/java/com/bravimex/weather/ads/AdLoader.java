/*
 * Runs a fallback chain of ad requests for one container. load builds one task per usable config,
 * in config order, and starts the first; when a task fails and every other running task has also
 * failed, the next pending task starts. The first success hands its view to the caller's
 * AdViewListener and cancels the other running tasks. Each load creates a new TaskCallback, and
 * results that arrive on an older one are dropped. pendingTasks, runningTasks, loaded and
 * successId are shared by load, the callback and isAdReady.
 */
package com.bravimex.weather.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bravimex.weather.ads2.AdMobNativeAdvancedTask;
import com.bravimex.weather.ads2.AdMobNativeFullScreenTask;
import com.bravimex.weather.ads2.AdMobNativeTask;
import com.bravimex.weather.ads2.FacebookNativeTask;
import com.bravimex.weather.core.service.util.Logger2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class AdLoader {

    private Context context;
    private AdViewListener callback;
    private ViewGroup container;
    private int containerWidth;

    private AdType successType = AdType.None;
    private String successId;//成功加载的广告id
    private boolean loaded = false;
    private TaskCallback taskCallback;

    /**
     * Built but not yet requested tasks, in config order; requestNext takes them from the head.
     */
    final ArrayDeque<AdTask> pendingTasks = new ArrayDeque<>();
    /**
     * Requested tasks, kept until the next reset so isAdReady can find the winner and cancelTasks
     * can destroy them.
     */
    final List<AdTask> runningTasks = new ArrayList<>();
    private ArrayList<AdConfig> configs;

    private class TaskCallback implements AdTaskListener {

        @Override
        public void onSuccess(View view, AdTask task) {
            Logger2.debug("AdManager", "[TaskCallback] onSuccess: " + task.getType().name());
            // Identity against the current TaskCallback tells stale results apart, because load
            // replaces the instance each time.
            if (taskCallback != this) {
                // Task from an earlier load; its result is no longer wanted.
                task.destroy();
                return;
            }
            // Only the first success counts; a later success from the same load reaches the else
            // branch and is destroyed.
            if (!loaded) {
                loaded = true;
                successType = task.getType();
                successId = task.getId();
                if (callback != null) {
                    Logger2.debug("AdManager", "[TaskCallback] success return view : " + successType.name());
                    task.setListener(callback);
                    callback.onSuccess(view);
                }

                // Matching is by id, so a running task that shares the winner's id is not
                // cancelled.
                for (AdTask runningTask : runningTasks) {
                    if (!task.getId().equals(runningTask.getId())) {
                        runningTask.cancel();
                    }
                }
            } else {
                task.destroy();
            }

        }

        @Override
        public void onError(int errorCode, String errorMessage, AdTask task) {
            Logger2.debug("AdManager", "[TaskCallback] onError: " + task.getType().name()
                + " errorCode = " + errorCode + " errorMessage = " + errorMessage);

            if (taskCallback != this) {
                return;
            }
            if (!loaded) {
                //检查除了这个任务还有没有别的任务在运行
                boolean isTasksFailed = true;
                for (AdTask runningTask : runningTasks) {
                    if (!task.getId().equals(runningTask.getId()) && !runningTask.isFailed()) {
                        isTasksFailed = false;
                        break;
                    }
                }
                if (isTasksFailed) {
                    // The caller hears an error only when no pending task is left, and it receives
                    // the last task's code and message.
                    if (!requestNext() && callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                } else {
                    Logger2.debug("AdManager", "[TaskCallback] onError: wait other task finish");
                }
            } else {
                Logger2.debug("AdManager", "[TaskCallback] onError: has success return");
            }
        }
    }

    public AdLoader(Context context, ViewGroup container, int containerWidth, ArrayList<AdConfig> configs) {
        this.context = context;
        this.container = container;
        this.containerWidth = containerWidth;
        this.configs = configs;
    }

    public void setCallback(AdViewListener callback) {
        this.callback = callback;
    }

    public void start() {
        load(callback);
    }

    /**
     * The listener is stored before the null check, so a null argument also clears any earlier
     * callback and the call quietly loads nothing.
     */
    public void load(final AdViewListener callback) {
        this.callback = callback;

        if (this.callback == null) {
            Logger2.debug("AdManager", "[loadAd] : callback is null");
            return;
        }
        if (configs == null) {
            Logger2.debug("AdManager", "[loadAd] : no config data");
            callback.onError(-2, "no config data");
            return;
        }

        measureContainer();

        // reset must run while loaded still reflects the previous load, so that it spares the
        // previous winner; loaded is cleared only afterwards.
        reset();
        // No tasks means every config had an empty id, the id "invalid_id", or a type without a
        // case in createTask.
        if (pendingTasks.size() < 1) {
            Logger2.debug("AdManager", "[loadAd] : no task execute");
            callback.onError(-2, "no task execute");
            return;

        }

        loaded = false;
        taskCallback = new TaskCallback();
        requestNext();
    }

    /**
     * Returns true when a task was taken from the queue and requested. A task whose config switch
     * is off is still requested, and the next one starts alongside it; e.g. for [A off, B, C], A
     * and B run together and C waits for them both to fail.
     */
    private synchronized boolean requestNext() {
        boolean isSingleTaskSuccess = false;
        AdTask task = pendingTasks.poll();
        if (task != null) {
            isSingleTaskSuccess = true;
            task.request(taskCallback);
            Logger2.debug("AdManager", "request ad type = " + task.getType().name() + "  ad id = " + task.getId());
            runningTasks.add(task);
        }

        if (task != null && !task.isConfigEnabled()) {
            requestNext();
        }

        return isSingleTaskSuccess;
    }

    private void reset() {
        for (AdTask runningTask : runningTasks) {
            // When the previous load succeeded, its winning task keeps running; every other task
            // is cancelled before the list is cleared.
            if (!loaded || !runningTask.getId().equals(successId)) {
                runningTask.cancel();
            }
        }
        runningTasks.clear();
        successType = AdType.None;
        fillTasks();
    }

    private void measureContainer() {
        // The layout listener fires after a later layout pass, and fillTasks copies containerWidth
        // right after this method returns, so the measured width only reaches tasks built on a
        // later load.
        if (containerWidth <= 0 && container != null) {
            ViewTreeObserver vto = container.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The usable width excludes horizontal padding and is computed once, since the
                    // listener removes itself.
                    containerWidth = container.getWidth() - container.getPaddingLeft()
                        - container.getPaddingRight();
                }
            });
        }
    }

    private void fillTasks() {
        if (pendingTasks.size() > 0) {
            pendingTasks.clear();
        }

        for (AdConfig config : configs) {
            AdType type = config.getType();
            AdTask task = createTask(type, config.getId());
            if (task != null) {
                task.setWidth(containerWidth);
                pendingTasks.offer(task);
            }
        }

    }

    private AdTask createTask(AdType type, String vendorId) {
        // Ids are trimmed only after this check, so an id made only of spaces passes here.
        if (TextUtils.isEmpty(vendorId) || "invalid_id".equals(vendorId)) {
            return null;
        }

        AdTask task = null;

        switch (type) {
        case FacebookNative:
            task = new FacebookNativeTask(context, vendorId.trim());
            break;
        case AdMobNative:
            task = new AdMobNativeTask(context, vendorId.trim());
            break;
        case AdMobNativeAdvanced:
            task = new AdMobNativeAdvancedTask(context, vendorId.trim());
            break;
        case AdMobNativeFullScreen:
            task = new AdMobNativeFullScreenTask(context, vendorId.trim());
            break;
        // None and OGuryInterstitial have no case and yield null, so fillTasks leaves them out.
        default:
            break;
        }

        return task;
    }

    public void cancelTasks() {
        if (runningTasks != null && runningTasks.size() > 0) {
            for (AdTask task : runningTasks) {
                task.destroy();
            }
        }
    }

    public boolean isAdReady() {
        // The winner is looked up by id among the running tasks; after a reset that cleared them,
        // the result is false until a new success.
        if (loaded) {
            for (AdTask runningTask : runningTasks) {
                if (runningTask.getId().equals(successId)) {
                    return runningTask.isLoaded();
                }
            }
        }

        return false;
    }
}
