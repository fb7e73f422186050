/*
 * Records upgrade events as rows of the report table and hands them back for reporting. Each add
 * method writes one row in its own transaction, with type 1 from addQueryReportData, 2 from
 * addDownloadReportData and 3 from addInstallReportData. getAllReportData returns every row, and
 * deleteReportDataUpTo removes rows by _id; because _id is AUTOINCREMENT, rows inserted after a
 * read get larger ids and survive a delete up to the last id read.
 */
package com.common.upgrade.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.common.upgrade.util.LogUtil;

public class ReportDao{
	private ReportDbHelper dbHelper;

	public ReportDao(Context context) {
		dbHelper = new ReportDbHelper(context);
	}

	/**
	 * Deletes every row whose _id is at most rowId and returns the count, e.g. ids 1 to 5 with
	 * rowId 3 removes three rows and returns 3; -1 means an SQLite error, after which
	 * endTransaction rolls the delete back.
	 */
	public int deleteReportDataUpTo(long rowId){
		SQLiteDatabase db = null;
		int result = -1;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.delete("report", ReportColumns.columnId + " <= ?", new String[]{String.valueOf(rowId)});
			db.setTransactionSuccessful();
		}catch (SQLiteException e){
			LogUtil.getInstance().warn("DatabaseProvider", "databaseprovider deleteReportDataUpTo sqlite=" +e.toString());
			result = -1;
		}finally {
			// db stays null if opening the database threw, so there is no transaction to end.
			if(db != null){
				db.endTransaction();
			}
		}

		LogUtil.getInstance().debug("DatabaseProvider", "databaseprovider deleteReportDataUpTo result=" +result);
		return result;
	}

	/**
	 * Stamps begin_date with the current time in milliseconds and leaves end_date and install_code
	 * at their defaults; returns -1 on both the success and error paths.
	 */
	public long addQueryReportData(String packageName,String curVersion,String newVersion) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(ReportColumns.columnBeginDate, System.currentTimeMillis());
			values.put(ReportColumns.columnPackageName, packageName);
			values.put(ReportColumns.columnCurVersion, curVersion);
			values.put(ReportColumns.columnNewVersion, newVersion);
			values.put(ReportColumns.columnType, "1");
			db.insert("report", null, values);
			db.setTransactionSuccessful();
		}catch (SQLiteException e){
			LogUtil.getInstance().warn("DatabaseProvider", "databaseprovider addQueryReportData sqlite=" +e.toString());
			return -1;
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}
		return -1;
	}

	/**
	 * Stamps end_date instead of begin_date and also stores the install code passed in.
	 */
	public long addInstallReportData(String packageName,String curVersion,String newVersion,int code) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(ReportColumns.columnEndDate, System.currentTimeMillis());
			values.put(ReportColumns.columnCurVersion, curVersion);
			values.put(ReportColumns.columnNewVersion, newVersion);
			values.put(ReportColumns.columnPackageName, packageName);
			values.put(ReportColumns.columnInstallCode, code);
			values.put(ReportColumns.columnType, "3");
			db.insert("report", null, values);
			db.setTransactionSuccessful();
		}catch (SQLiteException e){
			LogUtil.getInstance().warn("DatabaseProvider", "databaseprovider addInstallReportData sqlite=" +e.toString());
			return -1;
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		return -1;
	}

	/**
	 * isBegin picks which date column gets the timestamp, so the start and end of a download are
	 * two separate rows.
	 */
	public long addDownloadReportData(boolean isBegin,String packageName,String curVersion,String newVersion) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			if(isBegin) {
				values.put(ReportColumns.columnBeginDate, System.currentTimeMillis());
			}else{
				values.put(ReportColumns.columnEndDate, System.currentTimeMillis());
			}
			values.put(ReportColumns.columnPackageName, packageName);
			values.put(ReportColumns.columnCurVersion, curVersion);
			values.put(ReportColumns.columnNewVersion, newVersion);
			values.put(ReportColumns.columnType, "2");
			db.insert("report", null, values);
			db.setTransactionSuccessful();
		}catch (SQLiteException e){
			LogUtil.getInstance().warn("DatabaseProvider", "databaseprovider addDownloadReportData sqlite=" +e.toString());
			return -1;
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		return -1;
	}

	/**
	 * Returns all rows and columns, or null if the query throws; the cursor is not closed here, so
	 * the caller owns it.
	 */
	public Cursor getAllReportData(){
		SQLiteDatabase db = null;
		Cursor ret = null;

		try{
			db = dbHelper.getReadableDatabase();
			ret =  db.query("report", null, null, null, null, null, null);
		} catch (SQLiteException e) {
			LogUtil.getInstance().warn("DatabaseProvider", "databaseprovider getAllReportData exception==" + e.toString());
		}

		return ret;
	}
}
