/*
 * Blocking HTTP helpers built on the Apache client and HttpURLConnection: GET with or without a
 * User-Agent, JSON and form POST, file download with a size check, and a background popup switch
 * fetch. Every request method catches its own exceptions and reports failure through a null return
 * (0 for downloads), so callers must run it off the main thread and check the result. Only httpGet
 * passes the URL through appendCommonParams, so only its requests carry the device and app fields.
 * downloadFile calls getFileSize to decide whether a local copy can be kept.
 */
package com.welrovan.app.free.utils;

import android.content.Context;
import android.util.Log;

import com.welrovan.app.free.LaucherApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	/**
	 * Starts true; PopupFetchTask overwrites it after a 200 reply carrying data.data.popup, so a
	 * failed fetch keeps the last value.
	 */
	public static boolean popupEnabled = true;
	
	/**
	 * Returns the whole body, or null on any exception; the status code is not checked, so an
	 * error page body is also returned as text.
	 */
	public static String httpGet(String url){
		url = appendCommonParams(url);
		
		Log.e(TAG, "httpRequest url=" + url);
		
		String resultStr = null;
		BufferedReader reader = null;
		boolean success = false;
		
		// With a bound of 1 the body runs at most once.
		for(int i = 0; i < 1 && !success; i++){
			try{
				url = new String(url.getBytes(), "UTF-8");
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
				// Both the connect wait and the wait between received packets are 15 seconds.
				HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
				
				client.getParams();
				
				HttpResponse response = client.execute(request);
				
				// readLine strips each line ending, so a multi-line body comes back joined into
				// one line.
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer strBuffer = new StringBuffer("");
				
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					strBuffer.append(line);
				}
				
				reader.close();				

				resultStr = strBuffer.toString();
				
				// a text value "null" becomes empty; JSON nulls and words holding those letters stay
				resultStr = resultStr.replace("\"null\"", "\"\"");
				
				success = true;
				
			}catch(Exception e){
				
			}finally{
				// Covers exceptions thrown while reading; on success the reader is already closed
				// and closing it again does nothing.
				if(reader != null){
					try{
						reader.close();
					}catch(IOException e){

					}
				}
			}
		}
		
		Log.e(TAG, "httpRequest return=" + resultStr);
		
		return resultStr;
	}
	/**
	 * Same as httpGet, but sends the given User-Agent when it is non-empty and adds no common
	 * parameters, so the URL goes out as given.
	 */
	public static String httpGetWithAgent(String httpAgent,String url){
		
		Log.e(TAG, "httpRequest url=" + url);
		
		String resultStr = null;
		BufferedReader reader = null;
		boolean success = false;
		
		for(int i = 0; i < 1 && !success; i++){
			try{
				url = new String(url.getBytes(), "UTF-8");
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				
				if(httpAgent != null && !httpAgent.equals("")){
					request.addHeader("User-Agent",  httpAgent);
				}
				
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
				
				client.getParams();
				
				Log.e("InmobiHelper", "httpRequest url=" + url);

				HttpResponse response = client.execute(request);
				
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer strBuffer = new StringBuffer("");
				
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					strBuffer.append(line);
				}
				
				reader.close();				

				resultStr = strBuffer.toString();
				
				// a text value "null" becomes empty; JSON nulls and words holding those letters stay
				resultStr = resultStr.replace("\"null\"", "\"\"");
				
				success = true;
				
			}catch(Exception e){
				
			}finally{
				if(reader != null){
					try{
						reader.close();
					}catch(IOException e){

					}
				}
			}
		}
		
		Log.e(TAG, "httpRequest return=" + resultStr);
		
		return resultStr;
	}

	/**
	 * Sends params as a JSON body and returns the body only for status 200; any other status or
	 * exception gives null. Timeouts are 30 seconds.
	 */
	public static String httpPostJson(String httpAgent,  String apiUrl, String params){
		int count = 0;
		boolean success = false;
		String reponse = null;
		while(count < 1 && !success){
			try {  
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(apiUrl);
				request.addHeader("Content-Type", "application/json");
				if(httpAgent != null && !httpAgent.equals("")){
					request.addHeader("User-Agent",  httpAgent);
				}
				request.setEntity(new StringEntity(params));
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
				HttpResponse httpResponse = client.execute(request);
				// A non-200 reply leaves success false; the count bound still ends the loop after
				// one try.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					reponse = EntityUtils.toString(httpResponse.getEntity());
                    success = true;
                }    
			} catch (ClientProtocolException e) {  
			} catch (IOException e) {
			} catch (Exception e) {
				
			} 
			count++;
		}
		
		return reponse;
	}
	/**
	 * names and value are paired by index, so value must be at least as long as names, otherwise
	 * the index error is caught and null is returned. Unlike httpPostJson, the body is returned
	 * whatever the status.
	 */
	public static String httpPostForm(String apiUrl, String[] names, String[] value){
		int count = 0;
		boolean success = false;
		String reponse = null;
		while(count < 1 && !success){
			BufferedReader reader = null;
			try {  
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(apiUrl);
				
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				for (int i = 0; i < names.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(names[i],value[i]));
				}
				
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
				
				HttpResponse httpResponse = client.execute(request);
				
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
					httpResponse.getStatusLine().toString();
				}
				reponse = EntityUtils.toString(httpResponse.getEntity());
                
				success = true;
				
			} catch (ClientProtocolException e) {  
			} catch (IOException e) {
			} catch (Exception e) {
			}finally{
				if(reader != null){

					try{
						reader.close();

					}catch(IOException e){

					}
				}
			}
			count++;
		}
		
		return reponse;
	}

	
	
	/**
	 * Returns at once; popupEnabled changes later, on the background thread.
	 */
	public static void fetchPopupSwitch() {
		new Thread(new PopupFetchTask()).start();
	}
	
	/**
	 * Returns -1 when the local file already matches the remote size, 1 after a full download, and
	 * 0 on any failure.
	 */
	public static int downloadFile(String url, String localPath){
		int ret = 0;
		
		Log.e(TAG, "downloadFile url=" + url + ", path=" + localPath);
		
		// do/while(false) runs once and lets break skip the download.
		do{
			File file = new File(localPath);
			// Files of 1024 bytes or less are always downloaded again, without asking the server
			// for a size.
			if(file.exists() && file.length() > 1024){
				try (FileInputStream fis = new FileInputStream(file)) {

					// available() on a fresh file stream is the file length. Example: local 5000
					// bytes and server reports 5000 gives -1; server reports 4999, or getFileSize
					// fails with 0, and the file is downloaded over it.
					if(fis.available() == getFileSize(url)){
						Log.e(TAG, "downloadFile file size ok");

						ret = -1;
						break;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A failure reading the existing file ends with 0 and no download.
					break;
				} catch (IOException e) {

					e.printStackTrace();
					break;
				}
			}
			try {
				URL urlC = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)urlC.openConnection();

				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				FileOutputStream fos = new FileOutputStream(localPath);

				byte[] buf = new byte[8192];

				int readCount;

				do {
					readCount = is.read(buf);
					if (readCount > 0) {
						fos.write(buf, 0, readCount);
					}
				} while (readCount != -1);

				fos.close();
				is.close();

				conn.disconnect();
				
				ret = 1;
			} catch (IOException e) {
				Log.e(TAG, "downloadFile IOException " + e.getMessage());
				
			} catch (Exception e) {
				Log.e(TAG, "downloadFile Exception " + e.getMessage());
				
			}
		}while(false);
		
		
		return ret;
	} 
	/**
	 * Returns the Content-Length of a GET to url: 0 on a non-200 status or exception, and -1 when
	 * the server sends no length, as getContentLength does.
	 */
	public static long getFileSize(final String url) {  
        long nFileLength = 0;  
  
        try {  
            URL urlC = new URL(url);  
            HttpURLConnection conn = (HttpURLConnection) urlC.openConnection();  
            conn.setConnectTimeout(5000);  
            conn.setRequestMethod("GET");  

            // Asks for no compression so the reported length is the raw file size that
            // downloadFile compares against.
            conn.setRequestProperty("Accept-Encoding", "identity");  
            conn.setRequestProperty("Referer", url);  
            conn.setRequestProperty("Charset", "UTF-8");  
                  
            conn.setRequestProperty("Connection", "Keep-Alive");  
            conn.connect();  
  
             if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
                 nFileLength = conn.getContentLength();  
             }
        } catch (IOException e) {  
            Log.e(TAG, "getFileSize IOException " + e.getMessage());
        }  catch (Exception e) {  
            Log.e(TAG, "getFileSize Exception " + e.getMessage());
        }   
        return nFileLength;  
    }  
	
	/**
	 * 添加公共参数，格式如下
	 * deviceId=?&root=?&system=?&version=?&network=?&ip=?&language=?&channel=?&package=?
	 */
	public static String appendCommonParams(String url) {
		Context context = LaucherApplication.getInstance();

		// Picks the separator: a/b becomes a/b?deviceId=..., and a/b?x=1 becomes
		// a/b?x=1&deviceId=....
		if (url.indexOf("?") >=0 ) {
			url += "&";
		} else {
			url += "?";
		}
		
		// Whenever isWifiConnected returns false, including with no connection at all, the label
		// is 2/3/4G.
		String network = PreferenceUtils.isWifiConnected(context)?"wifi":"2/3/4G";
		
		// root uses %d, so getRootState must return an integer type or format throws; the other
		// values go in through %s, where a null prints as null.
		url += String.format("deviceId=%s&root=%d&system=%s&version=%s&network=%s&ip=%s&language=%s&channel=%s&package=%s", 
				PreferenceUtils.getDeviceId(context) , PreferenceUtils.getRootState(), PreferenceUtils.getSystemVersion(), PreferenceUtils.getVersionName(context), network,
				PreferenceUtils.getIpAddress(), PreferenceUtils.getLanguage(context), ApiUrls.channel, context.getPackageName());
		return url;
	}

}
