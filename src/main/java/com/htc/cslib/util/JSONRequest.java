/*
 * Sends one HTTP or HTTPS request per call and moves its body through small stream adapter
 * interfaces. sendHttpRequestViaStreamables opens the connection with the shared static timeouts
 * and sets account, device, locale, serial-number, network and cookie headers. It writes the body
 * from a WriteStreamable for POST and PUT and stores any Set-Cookie reply back into the CSCookie.
 * The reply is read, gunzipped if needed, into a ReadStreamable before the status code is checked,
 * and every failure is rethrown as MyCSException with the status code and error body.
 * StreamableString is the plain string adapter, and deserializeJson turns reply text into a
 * JSONObject.
 */
package com.htc.cslib.util;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.htc.cslib.exceptions.MyCSException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;


import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequest {
	public interface WriteStreamable {
		public void writeTo(OutputStream stream)throws IOException;
		public String fromString() throws IOException;
	}
	public interface ReadStreamable {
		public void readFrom(InputStream stream)throws IOException;
		public void readFromString(String tString) throws IOException;
	}
	public enum Method{GET,POST,DELETE,PUT}
	
	/**
	 * Both timeouts are in milliseconds (60 * 1000 is one minute) and static, so a setter changes
	 * them for every later request from any caller.
	 */
	static int connectionTimeout = 60*1000;
	static int readTimeout	  	 = 60*1000;
	
	
	public static int getConnectionTimeout() {
		return connectionTimeout;
	}
	public static void setConnectionTimeout(int connectionTimeout) {
		JSONRequest.connectionTimeout = connectionTimeout;
	}
	public static int getReadTimeout() {
		return readTimeout;
	}
	public static void setReadTimeout(int readTimeout) {
		JSONRequest.readTimeout = readTimeout;
	}
	
	/**
	 * Line terminators are dropped, so "a\nb" becomes "ab". Bytes are decoded with the platform
	 * default charset, and the stream is read to its end but not closed here.
	 */
	static public String StreamToString(InputStream stream) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			sb.append(line);
		}

		return sb.toString();
	}

	/**
	 * Any exception while reading is logged and turned into an empty string, so callers never see
	 * a throw from here.
	 */
	static public String SafeStreamToString(InputStream stream)
	{
		String s;  
		try
		{
			s = StreamToString(stream);
		}
		catch (Exception e)
		{
			Log.e("JSONRequest.SafeStreamToString", String.format("Failed to convert: %s", e.toString()));
			s = "";
		}
		return s;
	}
	
	/**
	 * Holds a request or reply body as one string in _s; readFromString and fromString only store
	 * and return it.
	 */
	static public class StreamableString implements WriteStreamable, ReadStreamable {
		public String _s;
		
		public StreamableString() {
		}
		
		public StreamableString(String s) {
			_s = s;
		}
		
		@Override public void writeTo(OutputStream stream) throws IOException
		{
			// Closing the writer also closes the stream it wraps, so the connection's output
			// stream is closed once the body is written.
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(stream);
				writer.write(_s);
				writer.flush();
			}
			finally {
				if (null != writer)
					writer.close();
			}
		}
		
		@Override public void readFrom(InputStream stream) throws IOException
		{
			_s = JSONRequest.StreamToString(stream);
		}
		
		public void readFromString(String tString) throws IOException
		{
			_s = tString;
		}
		
		public String fromString() throws IOException
		{
			return _s;
		}
	}

	/**
	 * Turns the ro.serialno property into a name-based UUID, so the same serial always gives the
	 * same UUID.
	 */
	public static UUID getSerialNumber() {

        // ro.serialno: serial number of this unit
        String serialnum = SystemProperties.get("ro.serialno", "");
        return UUID.nameUUIDFromBytes(serialnum.getBytes());
    }

	/**
	 * AccountId and DeviceId must be non-null, since isEmpty is called on them, and an empty value
	 * omits that header. A null or empty authKey sends no AuthKey header. outParam is used only
	 * for POST and PUT, and inParam receives any reply body.
	 */
	public static void sendHttpRequestViaStreamables(Context mContext,CSCookie cookie,String AccountId, String DeviceId, String url, JSONRequest.Method method, String authKey, WriteStreamable outParam, ReadStreamable inParam) throws Exception {
		HttpURLConnection httpClient=null;
		InputStream inStream = null;
		Boolean isUseDeviceToken = (null != authKey && !authKey.isEmpty());

		int statusCode;
			try {
			// Only whether the url contains "https:" anywhere picks the branch; both leave
			// httpClient pointing at the opened connection.
			if(url.contains("https:"))
			{
				HttpsURLConnection httpsClient = (HttpsURLConnection) new URL(url).openConnection();
				httpClient = httpsClient;
			}
			else
			{
				httpClient = (HttpURLConnection)new URL(url).openConnection();    
			}

			httpClient.setConnectTimeout(connectionTimeout);
			httpClient.setReadTimeout(readTimeout);
			
			Log.i(Common.CSTAG," Locale.getDefault() =  " + Locale.getDefault().toString());
			Log.i(Common.CSTAG," Locale.getDefault() =  " + Locale.getDefault().getLanguage());
			
			if ( ! AccountId.isEmpty())
			{
				httpClient.setRequestProperty("AccountId", AccountId);
			}
			
			if ( ! DeviceId.isEmpty())
			{
				httpClient.setRequestProperty("DeviceId", DeviceId); 
			}
			
			httpClient.setRequestProperty("accept", "application/json");
			httpClient.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			
			httpClient.setRequestProperty("Accept-Language", String.format("%s", Locale.getDefault().getLanguage()));
			
			httpClient.setRequestProperty("Content-Transfer-Encoding", "UTF-8");
			
			// The serial headers prefer profiler.csserialnum, then ro.serialno, then an empty
			// string.
			httpClient.setRequestProperty("X-HTC-SN", SystemProperties.get("profiler.csserialnum", SystemProperties.get("ro.serialno", "")));
			httpClient.setRequestProperty("X-HTC-DEVICE-SN", SystemProperties.get("profiler.csserialnum", SystemProperties.get("ro.serialno", "")));
			httpClient.setRequestProperty("X-HTC-OPERATOR-PLMN", CSEngineUtil.getOperator(mContext));
			httpClient.setRequestProperty("X-HTC-NETWORK-PLMN", CSEngineUtil.getNetwork(mContext));
			// cookie must be non-null; it supplies the stored cookie for this url and later
			// receives any Set-Cookie from the reply.
			httpClient.setRequestProperty("Cookie", cookie.getCookie(url));
			
			if (isUseDeviceToken)
			{
				httpClient.setRequestProperty("AuthKey", authKey);
			}
			
			// Any Method other than GET, POST and PUT is sent as DELETE. Writing a body through
			// getOutputStream already opens the connection, so connect below then does nothing
			// more.
			if(method == Method.GET){
				Log.i(Common.CSTAG," GET ");
				httpClient.setRequestMethod("GET");				
			}
			else if(method == Method.POST){
				httpClient.setRequestMethod("POST");
				httpClient.setDoOutput(true);
				outParam.writeTo(httpClient.getOutputStream());
			}
			else if(method == Method.PUT){
				httpClient.setRequestMethod("PUT");
				httpClient.setDoOutput(true);
				outParam.writeTo(httpClient.getOutputStream());

			}
			else {
				// DELETE
				httpClient.setRequestMethod("DELETE");
				
			}
			
			// grab the http code
			httpClient.connect();
			
			statusCode = httpClient.getResponseCode();
			String httpCookies = httpClient.getHeaderField("Set-Cookie");
			if(httpCookies!= null){
				Log.i(Common.CSTAG,"HTTP cookies: " + httpCookies );	
				cookie.setCookie(url,httpCookies);	
			}

			// A gzip body is decompressed and handed over as one string. Here a getInputStream
			// failure, as on an error status, is not caught locally and goes to the outer catch.
			if("gzip".equalsIgnoreCase(httpClient.getHeaderField("Content-Encoding")))
			{
				inStream = httpClient.getInputStream();
			
				GZIPInputStream zis = new GZIPInputStream(new BufferedInputStream(inStream));
				try {
					String value = JSONRequest.StreamToString(zis);
					
					inParam.readFromString(value);
				} finally {
					zis.close();
				}
			}
			else
			{
				// Without gzip a failing getInputStream is only logged, leaving inStream null, so
				// no body is read and the status check below throws.
				try{
					inStream = httpClient.getInputStream();
				}
				catch (Exception ex){
				  ex.printStackTrace();
				LogUtil.Console(String.format("getInputStream Exception %s", ex.toString()));
				}
				
				
				// The body reaches inParam before the status is judged; a code outside 200 to 299,
				// e.g. 404, then throws and is wrapped by the catch below.
				if (null != inStream){
					inParam.readFrom(inStream);
				}
			}
			
			
			// 200 <= http_code < 300
			if ((statusCode < 200) || (statusCode >= 300))
				throw new Exception(String.format("JSONRequest.sendRequest - invalid http status code %d calling: %s", statusCode, url));
			
				}
		catch (Exception e)
				{
			// Every failure, including the status exception above, ends here. statusCode is -1
			// unless the connection can still report one, and errorBody is read from the error
			// stream, empty if that read fails.
			statusCode = -1;
			String errorBody = "";
			if (null != httpClient)
			{
				try {
					statusCode = httpClient.getResponseCode();
				} catch (IOException ioe) {
					Log.e("JSONRequest.sendRequest", String.format("No response code: %s", ioe.toString()));
				}
				errorBody = SafeStreamToString(httpClient.getErrorStream());
			}
			throw new MyCSException("JSonCloudRequest.sendRequest failed", e, errorBody, statusCode);			}
		finally
		{
			// Runs on success and failure alike: close errors are only logged, and disconnect
			// releases the connection.
			if (null != inStream)
			{
				try {
					inStream.close();
				} catch (IOException ioe) {
					Log.e("JSONRequest.sendRequest", String.format("Failed to close: %s", ioe.toString()));
				}
			}
			if (null != httpClient)
				httpClient.disconnect();
		}
	}
	
	/**
	 * Text that is not a JSON object is wrapped rather than rejected, with double quotes stripped:
	 * 42 becomes {"value":"42"}, and ok in quotes becomes {"value":"ok"}. If even the wrapping
	 * fails, the original JSONException is rethrown.
	 */
	public static JSONObject deserializeJson(String jsonString) throws Exception
	{
		JSONObject retVal = null;
		try {
			retVal = new JSONObject(jsonString);
		} catch (JSONException e) {
			try {
				retVal = new JSONObject();
				retVal.put("value", jsonString.replaceAll("\"", ""));
			} catch (Exception e1) {
				throw e;
			}
		}
		return retVal;
	}
	

}
