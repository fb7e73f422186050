/*
 * Opens the upgrade_report.db SQLite file at schema version 1 and builds the report table when the
 * file is first created. onCreate drops any existing report table, creates it, then runs migrate
 * from 0 to 1; onUpgrade passes its version pair to migrate.
 */
package com.common.upgrade.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ReportDbHelper extends SQLiteOpenHelper
{

	protected ReportDbHelper(Context context) {
		super(context, "upgrade_report.db", null, 1);
	}

	//REPORT CLASSIFICATION TABLE
	private void createReportTable(SQLiteDatabase db){
		// Dropping first means the CREATE statement cannot fail on a table that already exists.
		dropReportTable(db);

		StringBuilder sql = new StringBuilder("CREATE TABLE ");
		sql.append("report").append(" (")
			.append(ReportColumns.columnId).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(ReportColumns.columnBeginDate).append(" TEXT, ")
			.append(ReportColumns.columnEndDate).append(" TEXT, ")
			.append(ReportColumns.columnCurVersion).append(" TEXT, ")
			.append(ReportColumns.columnNewVersion).append(" TEXT, ")
			.append(ReportColumns.columnPackageName).append(" TEXT, ")
			.append(ReportColumns.columnInstallCode).append(" INTEGER DEFAULT 0, ")
			.append(ReportColumns.columnType).append(" TEXT );");
		// Timestamps arrive as longs in TEXT columns, so SQLite's type affinity stores them as
		// text; install_code is 0 for rows that never set it.
		db.execSQL(sql.toString());
	}

	private void dropReportTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS report");
	}

	private void migrate(SQLiteDatabase db, int oldVersion, int newVersion){
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createReportTable(db);
	    migrate(db, 0, 1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		migrate(db, oldVersion, newVersion);
	}

}
