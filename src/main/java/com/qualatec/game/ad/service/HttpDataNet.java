/*
 * Builds the SDK's HTTP requests with Apache HttpClient and returns the raw reply text. The result
 * is null when the network is unavailable, the status is not 200, or the request fails. Most calls
 * URL-encode a JSON object and post it as the form field message through postData. getDownUrl
 * instead Des-encrypts its JSON and posts it as a raw JSON body through postDataNoKey. initialise
 * gathers the identifiers itself and decrypts its reply with EncryptionTools. Every request blocks
 * the calling thread.
 */
package com.qualatec.game.ad.service;

import android.content.Context;

import com.qualatec.game.ad.AdTypeEnum;
import com.qualatec.game.ad.tools.Des;
import com.qualatec.game.ad.tools.EncryptionTools;
import com.qualatec.game.ad.tools.Installation;
import com.qualatec.game.ad.tools.MoblieAppTools;
import com.qualatec.game.ad.tools.MoblieSignTools;
import com.qualatec.game.ad.tools.ServerPath;
import com.qualatec.game.ad.tools.Tools;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataNet {

	/**
	 * Every request method calls this first and returns null without contacting the server when it
	 * reports no network.
	 */
	private boolean checkNet(Context context) {
		return Tools.isNetworkAvailable(context);

	}

	/**
	 * Reads the assets XML first, then sends the identifiers together with MoblieAppTools.appid
	 * (set by initAdSdk) and the operator and province signs. A JSONException while building the
	 * request leaves the result null.
	 */
	public String initialise(Context context) {
		String result = null;
		try {
			MoblieAppTools.readAssetsXML(context);
			JSONObject postDataObject = new JSONObject();
			postDataObject.put("imei", MoblieSignTools.getMoblieImei(context));
			postDataObject.put("appid", MoblieAppTools.appid);
			postDataObject.put("packagename",
					MoblieSignTools.getPackageName(context));
			postDataObject.put("channelid",
					Tools.getChannelFromAssets(context));
			postDataObject.put("setupid", Installation.id(context));

			postDataObject.put("operator",
					MoblieSignTools.getOperatorSign(context));
			postDataObject.put("province",
					MoblieSignTools.getProvinceSign(context));
			System.out.println("初始化上传的：" + postDataObject.toString());
			
			result = initialiseData(context, postDataObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the same request as downAdData with AD_SCREEN.
	 */
	public String downScreenAdData(Context context, JSONObject postDataObject) {
		String result = null;
		if (!checkNet(context)) {
			return result;
		} else {
			String str = null;
			try {
				str = URLEncoder.encode(postDataObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = postData(ServerPath.Server_GameAdScreen_Path, str);
		}
		return result;
	}

	/**
	 * Sends the same request as downAdData with AD_LIST.
	 */
	public String downListAdData(Context context, JSONObject postDataObject) {
		String result = null;
		if (!checkNet(context)) {
			return result;
		} else {
			String str = null;
			try {
				str = URLEncoder.encode(postDataObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = postData(ServerPath.Server_GameAdList_Path, str);
		}
		return result;
	}
	/**
	 * Unlike the other requests, the body is Des-encrypted rather than URL-encoded and goes
	 * through postDataNoKey. Both a non-200 status and a 5-second timeout give null. The caller
	 * decrypts the reply.
	 */
	public String getDownUrl(Context context,JSONObject postDataObject){
		String result = null;
		if (!checkNet(context)) {
			return result;
		} else {
			String str = null;
			try {
				str = Des.encryption(postDataObject.toString());
				System.out.println(str+",,"+postDataObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = postDataNoKey(ServerPath.Server_GetDownUrl_Path, str);
		}
		return result;

	}// 获取下载路径

	// 获取文字通知接口
	public String downNoticeData(Context context, JSONObject postDataObject) {
		// Sends the same request as downAdData with AD_PUSH; MyService calls it for the daily
		// push.
		String result = null;
		if (!checkNet(context)) {
			return result;
		} else {
			String str = null;
			try {
				str = URLEncoder.encode(postDataObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = postData(ServerPath.Server_MessagePush_Path, str);
		}
		return result;
	}

	/**
	 * Chooses the endpoint from adType. The JSON is URL-encoded here and UrlEncodedFormEntity
	 * encodes it again, so after form decoding the server still receives it URL-encoded once.
	 */
	public String downAdData(Context context, JSONObject postDataObject,
			int adType) {
		String result = null;
		if (!checkNet(context)) {
			return result;
		} else {
			String str = null;
			try {
				str = URLEncoder.encode(postDataObject.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			String serverPath = null;
			switch (adType) {
			case AdTypeEnum.AD_SCREEN:
				serverPath = ServerPath.Server_GameAdScreen_Path;
				break;
			case AdTypeEnum.AD_LIST:
				serverPath = ServerPath.Server_GameAdList_Path;
				break;
			case AdTypeEnum.AD_PUSH:
				serverPath = ServerPath.Server_MessagePush_Path;
				break;

			}

			result = postData(serverPath, str);
		}
		return result;
	}

	/**
	 * Posts to the info upload path and decrypts the reply with EncryptionTools. Any exception
	 * from the post or the decrypt leaves the result null, which init reports as failure.
	 */
	private String initialiseData(Context context, JSONObject postDataObject) {
		String result = null;
		if (!checkNet(context)) {
			return result;
		} else {
			String data = null;
			try {
				data = URLEncoder.encode(postDataObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String encryptData = postData(ServerPath.Server_InfoUpload_Path,
						data);
				result = EncryptionTools.decrypt(encryptData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Sends jsonStr as the single UTF-8 form field message through a new DefaultHttpClient with
	 * default timeouts. Only a 200 status yields the body; other statuses and I/O errors return
	 * null.
	 */
	private String postData(String url, String jsonStr) {
		String strResult = null;
		HttpPost httpRequest = new HttpPost(url);
		// 添加数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("message", jsonStr));
		try {
			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 发送请求并或得响应参数
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			System.out
					.println(httpResponse.getStatusLine().getStatusCode() + "");

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 得回结果
		return strResult;
	}

	/**
	 * Posts message as a raw application/json body with 5000 ms connect and read timeouts. A
	 * non-200 status is turned into an exception so that the single catch handles it, and every
	 * failure returns null.
	 */
	private String postDataNoKey(String httpUrl, String message) { 
		String strResult = null;
		  int timeout=5000; //超时 
		  try{ 
		   HttpParams httpParams = new BasicHttpParams(); 
		   httpParams.setParameter("charset", "utf-8"); 
		   HttpConnectionParams.setConnectionTimeout(httpParams, timeout); 
		   HttpConnectionParams.setSoTimeout(httpParams, timeout); 
		   HttpClient httpclient = new DefaultHttpClient(httpParams); 
		   HttpPost httppost = new HttpPost(httpUrl);  
		   httppost.addHeader("Content-Type", "application/json"); 
		   httppost.addHeader("charset", "utf-8"); 
		   StringEntity se = new StringEntity(message, "utf-8"); 
		   httppost.setEntity(se); 
		   HttpResponse response = httpclient.execute(httppost);  
		   int statusCode =response.getStatusLine().getStatusCode(); 
		   if(statusCode==HttpStatus.SC_OK){ 
			   strResult = EntityUtils.toString(response.getEntity());
		   } 
		   else{ 
		    throw new Exception("Http Response StatusCode Error,Code["+statusCode+"]"); 
		   } 
		  }catch(Exception e){ 
		   e.printStackTrace(); 
		  } 
		// 得回结果
		 return strResult; 
	}

	@SuppressWarnings("unused")
	private String getData(String jsonStr) {
		String strResult = null;
		try {
			HttpGet httpRequest = new HttpGet("httpUrl");
			HttpClient httpclient = new DefaultHttpClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// HttpStatus.SC_OK表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得返回的字符串
				strResult = EntityUtils.toString(httpResponse.getEntity());

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return strResult;
	}

}
