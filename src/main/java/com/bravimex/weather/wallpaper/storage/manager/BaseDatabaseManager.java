package com.bravimex.weather.wallpaper.storage.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.storage.DbTask;
import com.bravimex.weather.wallpaper.storage.WallpaperDatabase;
import com.bravimex.weather.wallpaper.download.ExecutorPool;

import java.util.concurrent.ExecutorService;

public class BaseDatabaseManager {
    protected SQLiteDatabase database;

    BaseDatabaseManager(Context context) {
        database = WallpaperDatabase.getInstance(context).getDatabase();
    }

    protected void submitTask(final DbTask task) {
        if (database == null) {
            Logger2.log("BaseDatabaseManager", "database is null, can not submit task");
            return;
        }

        ExecutorService executor = ExecutorPool.getInstance().getSecondaryExecutor();
        if (executor != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    database.beginTransaction();
                    try {
                        task.run();
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
            });
        }
    }
}
