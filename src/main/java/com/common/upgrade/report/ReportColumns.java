/*
 * Column names of the report table, shared by the table definition in ReportDbHelper and the
 * inserts, deletes and queries in ReportDao.
 */
package com.common.upgrade.report;

public class ReportColumns{
	
	public static String columnId = "_id";
	public static String columnBeginDate = "begin_date";
	public static  String columnEndDate = "end_date";
	public static String columnCurVersion = "cur_version";
	public static String columnNewVersion = "new_version";
	public static String columnPackageName = "package_name";
	public static String columnInstallCode = "install_code";
	public static String columnType = "type";
}
