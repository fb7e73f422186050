/*
 * Runs an argument check off the UI thread and reports the result on the UI thread through the
 * onSuccess and onFailure hooks, which are empty here; exactly two String arguments count as
 * success.
 */
package com.jd.jdadsdk;

import android.os.AsyncTask;

import java.util.Arrays;

/**
 * Use like "new JDDownloadTask().execute(url, uuid)"
 */
public class JDDownloadTask extends AsyncTask {

	protected Object doInBackground(Object[] urls) {
		Boolean flag;
		// Copying into String[] throws ArrayStoreException if any argument is not a String.
		String[] array = Arrays.copyOf(urls, urls.length, String[].class);
		flag = validateArgs(array);
		return flag; 
	}

	protected void onPostExecute(Object result) { 
		Boolean flag = (Boolean) result;
		dispatchResult(flag);
	}
	
	protected Boolean validateArgs(String... strs){
		
		if (strs.length != 2){
			AdLogger.debug("");
			return new Boolean(false);
		}
		
		String url = strs[0];
		String uuid = strs[1];
		
		return new Boolean(true);
	}
	
	protected void dispatchResult(Boolean result){
		if(result){
			onSuccess();
		}else{
			onFailure();
		}
		
	}
	
	protected void onSuccess(){}
	protected void onFailure(){}
}
