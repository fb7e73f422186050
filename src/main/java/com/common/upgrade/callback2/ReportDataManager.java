/*
 * Keeps query, download and install reports in a local store through ReportDao and uploads them
 * together as one JSON post. Callers add rows with the add methods and call uploadReportData. That
 * method first records an install that has now completed, then starts a background thread running
 * postReports when the network state and the time since the last upload allow it. postReports
 * reads the stored rows, sorts them by type, raises sentUpToId to the highest row id and sets
 * uploading. onResponse or onError clears that flag, and only onResponse saves the upload time and
 * deletes the sent rows.
 */
package com.common.upgrade.callback2;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.common.upgrade.bean.InstallInfo;
import com.common.upgrade.report.ReportColumns;
import com.common.upgrade.report.ReportDao;
import com.common.upgrade.network.NetworkStateUtil;
import com.common.upgrade.util.AppInfoUtil;
import com.common.upgrade.util.Base64Util;
import com.common.upgrade.util.InstallInfoUtil;
import com.common.upgrade.util.LogUtil;
import com.common.upgrade.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataManager extends ReportCallback<JSONObject>
{
    private Context context;
    private ReportDao reportStore;
    /**
     * Set just before a request is sent and cleared only in onResponse or onError, so postReports
     * returns early while a post is outstanding.
     */
    private boolean uploading;
    // the highest report row id that the upload in flight carries
    private long sentUpToId;

    public ReportDataManager(Context context) {
        this.context = context;
        reportStore = new ReportDao(context);
    }

    /**
     * Maps cursor columns 1 to 6 of the current row into one report object; column 0 (the row id)
     * and column 7 (the report type) are read by postReports instead.
     */
    private JSONObject cursorToJson(Cursor cursor)
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put(ReportColumns.columnBeginDate,cursor.getString(1));
            json.put(ReportColumns.columnEndDate,cursor.getString(2));
            json.put(ReportColumns.columnCurVersion,cursor.getString(3));
            json.put(ReportColumns.columnNewVersion,cursor.getString(4));

            String searchKey = cursor.getString(5);
            if(!StringUtils.isEmpty(searchKey))
            {
                // A non-empty search key is sent Base64-encoded from its bytes in the platform
                // default charset; an empty or null value is passed through unchanged.
                json.put("searchKey",Base64Util.encode(searchKey.getBytes()));
            }
            else
            {
                json.put("searchKey",searchKey);
            }

            json.put(ReportColumns.columnInstallCode,cursor.getString(6));
        }
        catch (JSONException e)
        {
            // On a JSONException the partly filled object is still returned and added to the
            // batch.
            e.printStackTrace();
        }

        return json;
    }

    private void postReports()
    {
        String url = "https://service.vendor.example/uploadapk/jwt/apkstatistics";

        Cursor reportCursor = getReportCursor();

        // Nothing is sent when there are no rows or a post is already in flight, and the cursor is
        // closed on every early exit.
        if ((reportCursor == null) || (reportCursor.getCount() <= 0) || uploading)
        {
            if(reportCursor != null) reportCursor.close();
            return;
        }
        LogUtil.getInstance().debug("ReportDataManager","ReportDataManager uploadingReportData cursor count=="+reportCursor.getCount());
        JSONObject json = new JSONObject();
        JSONArray queryReportsArray = new JSONArray();
        JSONArray downloadReportsArray = new JSONArray();
        JSONArray installReportsArray = new JSONArray();

        while (reportCursor.moveToNext()) {
            // sentUpToId only grows, across uploads as well, and after a successful response it
            // bounds which rows deleteSentReports removes.
            sentUpToId = Math.max(sentUpToId, reportCursor.getLong(0));
            //获取上报类型1:查询上报，2：下载上报，3：安装上报
            String reportType = reportCursor.getString(7);

            // Only types "1", "2" and "3" are placed in an array; a row of any other type is left
            // out of the payload.
            if (reportType.equals("1")) {
                queryReportsArray.put(cursorToJson(reportCursor));
            } else if (reportType.equals("2")) {
                downloadReportsArray.put(cursorToJson(reportCursor));
            } else if (reportType.equals("3")) {
                installReportsArray.put(cursorToJson(reportCursor));
            }
        }
        if(reportCursor!=null)
        reportCursor.close();

        try {
            String encodeUuid;
            String originUuid = InstallInfoUtil.getUuid(context);
            // The JSON is built with the URL-encoded uuid, and the replace below yields a second
            // copy holding the raw uuid; sendRequest receives both strings.
            encodeUuid = URLEncoder.encode(originUuid, "UTF-8");

            json.put("os_version", Build.VERSION.RELEASE);
            json.put("brand", Build.BRAND);
            json.put("product", Build.PRODUCT);
            json.put("uuid", encodeUuid);
            json.put("source", "1");
            json.put("query", queryReportsArray);
            json.put("download", downloadReportsArray);
            json.put("install", installReportsArray);
            // Set only after every put has succeeded, so a JSONException leaves the flag false and
            // a later call can try again.
            uploading = true;

            String postJsonString = json.toString();
            String jstr = postJsonString.replace(encodeUuid, originUuid);

            NetworkRequestManager.sendRequest(context, postJsonString, jstr, ReportDataManager.this, url);

        } catch (JSONException e) {
            LogUtil.getInstance().warn("ReportDataManager", "ReportDataManager reportingData JSONException ==" + e.toString());
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //删除已上报的数据（不含上报途中新增的），返回删除的数量
    public int deleteSentReports(){
        // Returns -1 when there is no store; otherwise it returns the DAO's count for rows with
        // ids up to sentUpToId.
        int count = -1;
        if(reportStore != null) {
            count = reportStore.deleteReportDataUpTo(sentUpToId);
        }

        return count;
    }

    /**
     * Like the other add methods, it returns the DAO's new row id, or -1 when there is no store.
     */
    public long addQueryReport(String agentKey,String curVersion,String newVersion)
    {
        long rowId = -1;
        if(reportStore != null) {
            LogUtil.getInstance().debug("ReportDataManager","ReportDataManager add one QueryReportData");
            rowId = reportStore.addQueryReportData(agentKey,curVersion,newVersion);
        }

        return rowId;
    }

    public long addInstallReport(String fkey,String curVersion,String newVersion,int actionResult)
    {
        long rowId = -1;
        if(reportStore != null) {
            LogUtil.getInstance().debug("ReportDataManager","ReportDataManager add install ReportData");
            rowId = reportStore.addInstallReportData(fkey,curVersion,newVersion,actionResult);
        }

        return rowId;
    }

    public long addDownloadReport(boolean isFinished,String fkey,String curVersion,String newVersion)
    {
        long rowId = -1;
        if(reportStore != null) {
            LogUtil.getInstance().debug("ReportDataManager","ReportDataManager add download ReportData");
            rowId = reportStore.addDownloadReportData(isFinished,fkey,curVersion,newVersion);
        }

        return rowId;
    }

    @Override
    public void onError(Exception ex) {
        uploading = false;
        LogUtil.getInstance().warn("ReportDataManager", "ReportDataManager ReportCallback onError exception ==" + ex.toString());
    }

    public void uploadReportData(String agentKey){
        LogUtil.getInstance().debug("ReportDataManager", "uploadingReportData");
        InstallInfo installInfo = InstallInfoUtil.getInstallInfo(context);
        if(!StringUtils.isEmpty(installInfo.getKey())
                && !StringUtils.isEmpty(installInfo.getOriginVersion())
                && !StringUtils.isEmpty(installInfo.getVersion())){

            //检查key是否匹配
            if(installInfo.getKey().equals(agentKey)) {
                // The saved target version matching the running app's version code means the
                // pending install finished, so a success report (result 1) is added.
                if(installInfo.getVersion().equals(AppInfoUtil.getVersionCodeString(context))) {//安装成功
                    addInstallReport(installInfo.getKey(), installInfo.getOriginVersion(), installInfo.getVersion(),1);
                    // Clearing the saved key and versions keeps the same install from being
                    // reported again on the next call.
                    InstallInfoUtil.saveInstallInfo(context, "", "", "");
                }
            }
        }

        boolean netAavailable = NetworkStateUtil.isNetAvailable(context);
        boolean wifiAvailable = NetworkStateUtil.isWifiAvailable(context);
        long lastUploadTime = NetworkStateUtil.getLastUploadTime(context);
        long currentTime = System.currentTimeMillis();

        LogUtil.getInstance().debug("ReportDataManager","ReportDataManager uploadingReportData lastUploadTime =="+lastUploadTime);
        LogUtil.getInstance().debug("ReportDataManager","ReportDataManager uploadingReportData currentTime =="+currentTime);
        LogUtil.getInstance().debug("ReportDataManager","netAavailable == "+netAavailable);
        LogUtil.getInstance().debug("ReportDataManager","wifiAvailable == "+wifiAvailable);

         // Because && binds tighter than ||, this uploads when any one of these holds: no upload
         // yet on Wi-Fi, 72 h (259,200,000 ms) elapsed with any network, or 24 h (86,400,000 ms)
         // elapsed on Wi-Fi. For example, 30 h after the last upload with only mobile data,
         // nothing is sent. With lastUploadTime 0, the elapsed time is the whole epoch time, so
         // any network passes the 72 h test.
         if(((lastUploadTime == 0) && wifiAvailable) || (Math.abs(currentTime-lastUploadTime) >= 72*60*60*1000)
                 && netAavailable || (Math.abs(currentTime-lastUploadTime) >= 24*60*60*1000)
                 && wifiAvailable){
             // postReports reads the database and builds the request on this new thread rather
             // than on the caller's thread.
             new Thread(){
                 @Override
                 public void run() {
                     LogUtil.getInstance().debug("ReportDataManager","ReportDataManager uploadingReportData reportingData ");
                     postReports();
                 }
             }.start();
          }
    }

    @Override
    public void onResponse(JSONObject response) {

        LogUtil.getInstance().debug("ReportDataManager","ReportDataManager ReportCallback onResponse is: " + response.toString());
        uploading = false;
        // The upload time is saved on any response, and the response body is not inspected.
        NetworkStateUtil.saveUploadTime(context, System.currentTimeMillis());
        //清空已经通过网络上传而且数据库也存储的上报数据
        deleteSentReports();
    }

    /**
     * Returns null when there is no store; the caller owns the cursor and must close it.
     */
    public Cursor getReportCursor(){
        Cursor cursor = null;
        if(reportStore != null)
            cursor = reportStore.getAllReportData();
        return cursor;
    }
}
