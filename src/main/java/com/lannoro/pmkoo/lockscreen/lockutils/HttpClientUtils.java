/*
 * Static helpers that make blocking HTTP GET, POST, PUT and DELETE calls with Apache HttpClient
 * and return the response body as bytes, or null. Each public method checks the URL with
 * isUrlAvailable and builds the request, optionally with a JSON byte body or a UTF-8 form body. It
 * then calls executeRequest, which creates a new DefaultHttpClient with 20-second timeouts and
 * browser-style headers. executeRequest accepts only status 200 or 403, unwraps gzip or deflate
 * bodies, reads the bytes via StreamUtils.readStream, and shuts the client down. No state is kept
 * between calls. Errors are logged or printed and surface only as a null result.
 */
package com.lannoro.pmkoo.lockscreen.lockutils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpClientUtils {
	
	private static final String TAG = "HttpClientUtils";
	
	public static final String ENCODE = "UTF-8";
	
	/**
	 * 20,000 ms, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIME_OUT = 1000 * 20;
	
	private static final String CONTENT_ENCODING_GZIP = "gzip";
	
	private static final String CONTENT_ENCODING_DEFLATE = "deflate";
	
	public static final String CONTENT_TYPE_FORM = "form/x-www-urlencoding";
	
	/**
	 * Sent as the Content-Type header by doPost(url, entity).
	 */
	public static final String CONTENT_TYPE_JSON = "application/json";
	
	/**
	 * Returns null when the URL fails the length check, the status is not accepted, or the request
	 * throws.
	 */
	public static byte[] doGet(String url) {
		byte[] bResponse = null;
		if(isUrlAvailable(url)) {
			HttpGet httpRequest = new HttpGet(url);
			bResponse = executeRequest(httpRequest);
		}
		return bResponse;
	}
	
	/**
	 * Sends a POST with no body.
	 */
	public static byte[] doPost(String url) {
		byte[] bResponse = null;
		if(isUrlAvailable(url)) {
			HttpPost httpRequest = new HttpPost(url);
			bResponse =  executeRequest(httpRequest);
		}
		return bResponse;
	}
	
	public static byte[] doPut(String url) {
		byte[] bResponse = null;
		if(isUrlAvailable(url)) {
			HttpPut httpRequest = new HttpPut(url);
			if(httpRequest != null) bResponse = executeRequest(httpRequest);
		}
		return bResponse;
	}
	
	public static byte[] doDelete(String url) {
		byte[] bResponse = null;
		if(isUrlAvailable(url)) {
			HttpDelete httpRequest = new HttpDelete(url);
			if(httpRequest != null) bResponse = executeRequest(httpRequest);
		}
		return bResponse;
	}
	
	/**
	 * A null entity returns null without sending anything. The bytes are sent unchanged with a
	 * JSON content type.
	 */
	public static byte[] doPost(String url, byte[] entity) {
		byte[] bResponse = null;
		if(isUrlAvailable(url) && entity != null) {
			HttpPost httpRequest = new HttpPost(url);
			if(httpRequest != null) {
				httpRequest.setEntity(new ByteArrayEntity(entity));
				httpRequest.setHeader("Content-Type", CONTENT_TYPE_JSON);
				bResponse = executeRequest(httpRequest);
			}
		}
		return bResponse;
	}
	
	/**
	 * A null or empty param list returns null without sending. If UTF-8 encoding throws, the trace
	 * is printed and the POST is still sent without a body.
	 */
	public static byte[] doPostForm(String url, List<NameValuePair> param) {
		byte[] bResponse = null;
		if(isUrlAvailable(url) && param != null && param.size() > 0) {
			HttpPost httpRequest = new HttpPost(url);
			if(httpRequest != null) {
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(param, ENCODE));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				bResponse = executeRequest(httpRequest);
			}
		}
		return bResponse;
	}
	
	/**
	 * Same rules as doPostForm, but sends a PUT.
	 */
	public static byte[] doPutForm(String url, List<NameValuePair> param) {
		byte[] bResponse = null;
		if(isUrlAvailable(url) && param != null && param.size() > 0) {
			HttpPut httpRequest = new HttpPut(url);
			if(httpRequest != null) {
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(param, ENCODE));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				bResponse = executeRequest(httpRequest);
			}
		}
		return bResponse;
	}
	
	/**
	 * 校验URL合法性
	 * 
	 * @param url
	 * @return boolean
	 */
	private static boolean isUrlAvailable(String url) {
		boolean isAvailable = false;
		
		if (url == null || url.length() <= 8) {
			Log.i(TAG, ">>>url不合法," + url);
		} else {
			isAvailable = true;
		}
		
		return isAvailable;
	}
	

	
	/**
	 * 创建默认到HTTP客户端
	 * 
	 * @param httpRequest
	 * @return HttpClient 
	 */
	private static HttpClient getDefaultHttpClient(final HttpUriRequest httpRequest) {
		// Sets headers on the caller's request object, so it must run before execute.
		httpRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		httpRequest.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		httpRequest.setHeader("Accept_Language", "zh-CN,zh;q=0.8,en;q=0.6");

		final BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
		
		// A new client per call means no connections are reused between requests.
		return new DefaultHttpClient(httpParams);
	}
	
	private static byte[] executeRequest(final HttpUriRequest httpRequest) {
		byte[] bResponse = null;
		final HttpClient httpClient = getDefaultHttpClient(httpRequest);
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse == null) {
				Log.i(TAG, ">>>服务器无响应");
				return null;
			}
			
			StatusLine status = httpResponse.getStatusLine();
			int    statusCode = status.getStatusCode();
			// 403 is treated like 200 and its body is returned, so a caller cannot tell the two
			// apart from the bytes alone. Any other code, such as 404 or 500, gives null.
			if (statusCode != HttpStatus.SC_OK
				&& statusCode != HttpStatus.SC_FORBIDDEN) {
				Log.i(TAG, ">>>响应异常,statusCode=" + statusCode);
				return null;
			}
			
			HttpEntity httpEntity = httpResponse.getEntity(); 
			if (httpEntity == null) {
				Log.i(TAG, ">>>响应实体为空");
				return null;
			}
			
			InputStream inputStream = httpEntity.getContent();

			// Encoding names are compared exactly and case-sensitively. Any other value, or no
			// header, leaves the stream as it arrived.
			final Header contentEncoding = httpEntity.getContentEncoding();
			if (contentEncoding != null) {
				String encoding = contentEncoding.getValue();
				if (encoding.equals(CONTENT_ENCODING_GZIP)) {
					inputStream = new GZIPInputStream(inputStream);
				} else if (encoding.equals(CONTENT_ENCODING_DEFLATE)) {
					inputStream = new InflaterInputStream(inputStream);
				}
			}
			
			if (inputStream != null) {
				// readStream closes the stream and returns null if reading fails, so a mid-body
				// error gives null.
				bResponse = StreamUtils.readStream(inputStream);
				if (bResponse != null) Log.i(TAG, ">>>response success!,statusCode=" + statusCode + ",retSize=" + bResponse.length 
						+ ",requestMothed=" + httpRequest.getMethod()
						+ ",protocalVerson=" + httpRequest.getParams() + "," + httpRequest.getProtocolVersion()
						+ ",url=" + httpRequest.getURI());
			}
				
		} catch (ClientProtocolException e) {
			// A protocol or I/O failure, including a bad gzip header, leaves bResponse null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Runs in finally, so the client's connections are released on the early null
				// returns as well.
				httpClient.getConnectionManager().shutdown();
			}
		}
				
		return bResponse;
	}


}
