package com.bravimex.weather.wallpaper.callback;

public interface DownloadListener {
    public void onStart();
    public void onProgress(long progress, long total);
    public void onSuccess(String filePath);
    public void onCancel();
    public void onError(String msg);
    public void onComplete();
    public void onPause();
}
