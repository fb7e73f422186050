/*
 * Carries either one argument or an array of them to a database callback; subclasses override the
 * execute method that matches the constructor used.
 */
package com.bravimex.weather.d.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作的范型参数
 * template
 */
public class DbOperation<T, E> {
    public E arg;
    public E[] args = null;

    public DbOperation(E arg) {
        this.arg = arg;
    }

    public DbOperation(E... args) {
        this.args = args;
    }

    public DbOperation() {

    }

    public T executeWithArgs(SQLiteDatabase db, E[] args) {
        return null;
    }

    public T executeWithArg(SQLiteDatabase db, E arg) {
        return null;
    }

}
