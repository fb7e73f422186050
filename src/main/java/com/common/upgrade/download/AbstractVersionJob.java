/*
 * Asks a remote service whether a newer version exists and turns its JSON array reply into an
 * UpgradeInfo. checkNewVersion, reached through apply, first needs a token from TokenManager and
 * only then calls fetchUpgradeInfo. That method POSTs a form body built by buildParams, which also
 * fills the SignedRequestOption that is signed and supplies the request headers. It keeps the
 * first parsed entry, saves the required version through InstallInfoUtil and reports the query to
 * the callback. Subclasses only supply the endpoint through getUrl.
 */
package com.common.upgrade.download;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback2.ReportDataManager;
import com.common.upgrade.jwt.net.HttpConstants.HttpMethod;
import com.common.upgrade.jwt.token.SignedRequestOption;
import com.common.upgrade.jwt.token.TokenManager;
import com.common.upgrade.parser.UpgradeInfoParser;
import com.common.upgrade.util.Base64Util;
import com.common.upgrade.util.InstallInfoUtil;
import com.common.upgrade.util.LogUtil;
import com.common.upgrade.util.StringUtils;
import com.common.upgrade.util.SystemPropUtil;
import com.common.upgrade.util.UiUtil;
import com.common.upgrade.concurrent.JobRunner.DownloadJob;
import com.common.upgrade.concurrent.JobRunner.DownloadJobParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;

public abstract class AbstractVersionJob implements DownloadJob {

	/**
	 * Sent as searchKey, Base64-encoded when not empty.
	 */
	protected String key;
	
	/**
	 * Version string sent as numStr; when empty, buildParams replaces it with the app's version
	 * code, so later reports use that value.
	 */
	protected String numStr;
	
	protected Context context;
	
	/**
	 * May be null, in which case no query report is sent.
	 */
	protected ReportDataManager callback;
	
	/**
	 * Leaves numStr and callback null: the version code is used and nothing is reported.
	 */
	public AbstractVersionJob(Context context, String key) {
		this.context = context;
		this.key = key;
	}
	
	public AbstractVersionJob(Context context,String key,String numStr,ReportDataManager callback) {
		this.context = context;
		this.key = key;
		this.numStr = numStr;
		this.callback = callback;
	}
	
	/**
	 * Closes the stream after writing, so the body is complete before getResponseCode reads the
	 * reply.
	 */
	private void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
		OutputStream os = connection.getOutputStream();
		if (os != null) {
			os.write(body);
			os.close();
		}
	}
	
	/**
	 * Puts each value URI-encoded into the body and unencoded into requestOption, so the signature
	 * covers the raw values; clientVersion is always 1000, and the last pair has no trailing
	 * ampersand.
	 */
	private byte[] buildParams(boolean isDebug,SignedRequestOption requestOption) {
        StringBuffer sb = new StringBuffer();
        if (!StringUtils.isEmpty(key)) {
        	sb.append("searchKey").append("=").append(Uri.encode(Base64Util.encode(key.getBytes()))).append("&");
        	requestOption.put("searchKey", Base64Util.encode(key.getBytes()));
        } else {
	        sb.append("searchKey").append("=").append(key).append("&");
	        requestOption.put("searchKey", key);
        }
        if (StringUtils.isEmpty(numStr)) {
        	numStr = String.valueOf(UiUtil.getVersionCode(context));
        }
        sb.append("numStr").append("=").append(Uri.encode(numStr)).append("&");
        requestOption.put("numStr", numStr);
        sb.append("debug").append("=").append(String.valueOf(isDebug)).append("&");
        requestOption.put("debug", String.valueOf(isDebug));
        sb.append("vendor").append("=").append(Uri.encode(SystemPropUtil.getBrand())).append("&");
        requestOption.put("vendor", SystemPropUtil.getBrand());
        sb.append("model").append("=").append(Uri.encode(android.os.Build.MODEL)).append("&");
        requestOption.put("model", android.os.Build.MODEL);
        sb.append("clientVersion").append("=").append("1000").append("&");
        requestOption.put("clientVersion", "1000");
        sb.append("androidVersion").append("=").append(Uri.encode(Build.VERSION.RELEASE));
        requestOption.put("androidVersion", Build.VERSION.RELEASE);
        
        LogUtil.getInstance().debug("AbstractVersionJob", "AbstractCheckNewVersionJob request params : " + sb.toString()); 
        
        return sb.toString().getBytes();
	}
	
	private UpgradeInfo fetchUpgradeInfo(){
        // Fixed to false, so the service always gets debug=false and forced logging is switched
        // off.
        boolean isDebug =  false;
        LogUtil.getInstance().debug("AbstractVersionJob", "[Debug mode] : " + isDebug);
        LogUtil.getInstance().setForceLog(isDebug);
	
        InputStream is = null;
        // Created up front so that every path except a token rejection returns an object, carrying
        // an error code on failure.
        UpgradeInfo item = new UpgradeInfo();
		try {
	        URL url = new URL(getUrl());
	        HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
	        // A timeout raises an IOException, which is caught below and recorded as the error
	        // code.
	        urlconn.setConnectTimeout(15000);
	        urlconn.setReadTimeout(15000);
	        urlconn.setUseCaches(false);
	        urlconn.setDoOutput(true);
	        urlconn.setDoInput(true);
	        urlconn.setRequestMethod("POST");
	        urlconn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
	        urlconn.setRequestProperty("Connection", "close");   
	        // Asks the server not to compress, so the bytes read below are the plain JSON text.
	        urlconn.setRequestProperty("Accept-Encoding", "identity");

            SignedRequestOption requestOption = new SignedRequestOption();
            requestOption.setMethod(HttpMethod.POST);
            
            byte[] body = buildParams(isDebug,requestOption);

            //jwt
            List<String> paths = new ArrayList<String>();
            // Only the URL path is signed, not the host or the query.
            paths.add(url.getPath());
            requestOption.setPaths(paths);
            // Must come after buildParams and setPaths, because it signs the values they put in;
            // the headers are read only after signing.
            requestOption.sign();
            //jwt

            //jwt
            Map<String, String> headrs = requestOption.getHeaders();
            Iterator<Entry<String, String>> headerIt = headrs.entrySet()
                    .iterator();
            // Headers must be set before writeBody opens the output stream, since
            // HttpURLConnection refuses header changes once connected.
            while (headerIt.hasNext()) {
                Entry<String, String> header = headerIt.next();
                urlconn.setRequestProperty(header.getKey(), header.getValue());
            }
            //jwt
			
			writeBody(urlconn, body);
            int responseCode = urlconn.getResponseCode();
            if (responseCode == 200) {
                // Gives -1 when the header is missing or not a number, which counts as accepted
                // because -1 / -1000 is 0.
                int jwtStatus = urlconn.getHeaderFieldInt("jwt-status", -1);
                String jwtMessage = urlconn.getHeaderField("jwt-message");

                LogUtil.getInstance().debug("AbstractVersionJob","jwtStatus == " + jwtStatus);
                LogUtil.getInstance().debug("AbstractVersionJob","jwtMessage == " + jwtMessage);
                
                // a jwt-status of -999 or in the -1xxx range means the request was rejected
                if (jwtStatus == -999 ||
                		jwtStatus/-1000 == 1) {
                	// With integer division, -1000 and -1999 both give 1, while -2000 gives 2 and
                	// passes. The null return tells checkNewVersion to retry with another token.
                	return null;
                } else {
            		is = urlconn.getInputStream();
            		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            		int i = -1;
            		// Reads byte by byte until end of stream; toString then decodes the bytes with
            		// the platform default charset.
            		while((i=is.read())!=-1) 
            		{
            			baos.write(i);
            		}
            		String responseStr = baos.toString();
		            LogUtil.getInstance().debug("AbstractVersionJob", "[response str] : " + responseStr);
		            // A reply that is not a JSON array throws, and the general catch records the
		            // message as the error code.
		            JSONArray newVersionInfo = new JSONArray(responseStr);
		            if (null != newVersionInfo && newVersionInfo.length() > 0) {
		            	UpgradeInfoParser parser = new UpgradeInfoParser();
		            	ArrayList<UpgradeInfo> result = parser.parse(newVersionInfo);
		            	if (null != result && result.size() > 0) {
		            		item = result.get(0);
		            	} else {
		            		// An empty parse result returns a blank item without touching the
		            		// saved version.
		            		return item;
		            	}
		            } else {
		            	return item;
		            }
                }
            } else {
                // Any status other than 200, such as 500, becomes the error code "responseCode ==
                // 500".
                item.setErrorCode("responseCode == " + responseCode);
                return item;
            }	
			
			if (item != null && !StringUtils.isEmpty(item.isResult())) {
				// parseBoolean is true only for "true" in any letter case, so any other value
				// clears the saved version.
				boolean isReport = Boolean.parseBoolean(item.isResult());
				if (isReport) {
					if (!StringUtils.isEmpty(item.getMustUpdate())) {
						// Only "1" saves the new version; a non-numeric value throws
						// NumberFormatException, caught as a general Exception.
						boolean isUpdate = Integer.valueOf(item.getMustUpdate()) == 1 ? true:false;
						if (isUpdate) {
							InstallInfoUtil.saveVersion(context,item.getVersion());
						} else {
							InstallInfoUtil.saveVersion(context,"");
						}
						
					} else {
						InstallInfoUtil.saveVersion(context,"");
					}
					// numStr is the value used in the request, possibly the version code filled in
					// by buildParams.
					item.setOriginVersion(numStr);
					if (callback != null) {
						callback.addQueryReport(item.getKey(), numStr, item.getVersion());
					}
				} else {
					InstallInfoUtil.saveVersion(context,"");
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogUtil.getInstance().warn("AbstractVersionJob", "[response error] : " + e.getMessage());
			item.setErrorCode(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.getInstance().warn("AbstractVersionJob", "[response error] : " + e.getMessage());
			item.setErrorCode(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.getInstance().warn("AbstractVersionJob", "[response error] : " + e.getMessage());
			item.setErrorCode(e.getMessage());
		} finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return item;
	}
	
	/**
	 * Read on each fetch; an invalid value makes new URL throw MalformedURLException, which is
	 * recorded as the error code.
	 */
	public abstract String getUrl();

	public UpgradeInfo checkNewVersion(DownloadJobParams params) {
		UpgradeInfo result = null;
        LogUtil.getInstance().debug("AbstractVersionJob", "AbstractCheckNewVersionJob : run");
		
		TokenManager tokenManager = TokenManager.getInstance();
		// Without a first token, no request is made and null is returned.
		String token = tokenManager.getToken(1);
        // The token is logged as-is only when it is empty; otherwise it is masked as ***.
        LogUtil.getInstance().debug("AbstractVersionJob", "token == " + (StringUtils.isEmpty(token) ? token : "***"));
        if (!StringUtils.isEmpty(token)) {
        	result = fetchUpgradeInfo();
        	if (result == null) {
        		// Runs only after a rejection: if getToken(2) gives a token, the request is sent
        		// once more, and a second rejection still returns null.
        		String token1 = tokenManager.getToken(2);
        		if (!StringUtils.isEmpty(token1)) {
        			LogUtil.getInstance().debug("AbstractVersionJob", "retry token == ***");
        			result = fetchUpgradeInfo();
        		} else {
        			LogUtil.getInstance().debug("AbstractVersionJob", "retry token is null");
        		}
        	}
        } else {
            LogUtil.getInstance().debug("AbstractVersionJob", "get token is null");
        }
        
        return result; 
	}

	@Override
	public Object apply(DownloadJobParams params) {
		// Returns the UpgradeInfo or null as an Object.
		return checkNewVersion(params);
	}
}
