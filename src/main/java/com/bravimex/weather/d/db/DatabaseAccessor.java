/*
 * Gives subclasses two wrappers that open a database from their SQLiteOpenHelper, run one
 * DbOperation on it and close it again. One runs inside a write transaction and the other on a
 * readable database. The Context comes from setContext and is held weakly, so both wrappers return
 * null once it is gone. Any exception is printed and also yields null, which callers cannot tell
 * apart from an operation that returned null. Each run logs its elapsed time.
 */
package com.bravimex.weather.d.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.bravimex.weather.core.service.util.Logger2;

import java.lang.ref.WeakReference;

/**
 * 本地数据库访问类
 */
public abstract class DatabaseAccessor {
    private static final String TAG = DatabaseAccessor.class.getName();
    protected WeakReference<Context> contextRef;

    /**
     * 获取数据库的OpenHelper
     */
    public abstract SQLiteOpenHelper getOpenHelper(Context context);

    /**
     * 设置代码块上下文
     *
     * @param context
     */
    public void setContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Throws NullPointerException if setContext was never called, and returns null once the
     * Context has been collected.
     */
    public Context getContext() {
        return contextRef.get();
    }

    /**
     * 在写事务中执行数据库操作，出错时返回null
     */
    protected <T, E> T runInTransaction(DbOperation<T, E> operation) {
        long startTime = SystemClock.elapsedRealtime();
        SQLiteDatabase db = null;
        T result = null;
        try {
            Context context = contextRef.get();
            if (null == context) {
                Logger2.d(TAG, "the content is null~");
                return null;
            }
            db = getOpenHelper(context).getWritableDatabase();
            db.beginTransaction();

            // A DbOperation built with the varargs constructor, even with zero arguments, has a
            // non-null args array and goes to executeWithArgs; one built from a single value or
            // with no arguments goes to executeWithArg.
            if (operation.args != null) {
                result = operation.executeWithArgs(db, operation.args);
            } else {
                result = operation.executeWithArg(db, operation.arg);
            }
            // Only reached when the operation returns normally; endTransaction in finally then
            // commits, and after an exception it rolls back instead.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            Logger2.logf(TAG, "Database operate finish, elapsed time: %d", elapsedTime);
        }
        return result;
    }

    /**
     * 以只读方式执行数据库操作，出错时返回null
     */
    protected <T, E> T runQuery(DbOperation<T, E> operation) {
        T result = null;
        SQLiteDatabase db = null;
        long startTime = SystemClock.elapsedRealtime();
        try {
            Context context = contextRef.get();
            if (null == context) {
                Logger2.d(TAG, "the content is null~");
                return null;
            }
            db = getOpenHelper(context).getReadableDatabase();
            if (operation.args != null) {
                result = operation.executeWithArgs(db, operation.args);
            } else {
                result = operation.executeWithArg(db, operation.arg);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            Logger2.logf(TAG, "Database operate finish, elapsed time: %d", elapsedTime);
        }
        return result;
    }
}
