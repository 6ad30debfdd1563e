/*
 * Sends text messages by posting a URL-encoded form to an SMS gateway whose address, account,
 * password and optional proxy come from system configuration. Both send overloads funnel into
 * sendSms, which builds the form, executes the POST with a new client, prints the gateway reply
 * and throws when the status is not 2xx. The boolean overload swallows that failure and returns
 * false, while the MobileContent overload formats the message template first and lets the
 * exception propagate. main exercises the template path with a file loaded from a configured path.
 */
package com.ls.artemis.customer.utils;

import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.platform.utils.SystemConfigUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SMSClient {
	protected static void log(String msg) {
		System.out.println("[" + SMSClient.class.getSimpleName() + "]: " + msg);
	}

	public static boolean send(String to, String subject, String content) {
		log(">to:" + to + ",subject:" + subject + ",content:" + content);
		// Any exception, including a non-2xx reply, becomes false; the subject is only logged,
		// never sent.
		try { sendSms(to, content); } catch (Exception e) { return false; }
		return true;
	}

	public static boolean send(MobileContent content) throws Exception {
		// MessageFormat fills {0}, {1} in the body from the parameter array, so main's values
		// "33333" and "5555555" replace the first two placeholders.
		String body = MessageFormat.format(content.getBody(),content.getBodyParameters());
		log(body);
		
		sendSms(content.getTargetMobile(), body);
		return true;
	}
	
	public static void main(String[] args) {
		try {
			String mobilePath = SystemConfigUtils.getStringProperty("modify.safeM.mobile.code.path");
			MobileContent mobileContent = TxtReaderUtil.readMobileFile(mobilePath);
			mobileContent.setBodyParameters(new Object[]{"33333","5555555"});
			SMSClient.send(mobileContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendSms(String mobile,String mscontent) throws Exception{
		String server = SystemConfigUtils.getStringProperty("mobile.sms.url");
		HttpPost httpost = new HttpPost(server);
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("username", SystemConfigUtils.getStringProperty("mobile.sms.username"))); //帐号
		String psd = SystemConfigUtils.getStringProperty("mobile.sms.password");
		// The configured password is not sent as stored but passed through Md5.getEncryptedPwd32U
		// first.
		nvps.add(new BasicNameValuePair("password", Md5.getEncryptedPwd32U(psd))); //密码
		nvps.add(new BasicNameValuePair("mobile", mobile)); //要发送短信的手机号码
		nvps.add(new BasicNameValuePair("content", mscontent));//要发送短信的内容
		nvps.add(new BasicNameValuePair("schtime", "")); //定时发送时间，为空为立刻发送
		nvps.add(new BasicNameValuePair("ext", ""));
		nvps.add(new BasicNameValuePair("rrid", ""));
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		//客户端代理设置
		String proxyHost = SystemConfigUtils.getStringProperty("mobile.sms.proxy.host");
		// The proxy is applied only when the looked-up value differs from the key name itself.
		if(!proxyHost.equals("mobile.sms.proxy.host")){
			int proxyPort = Integer.parseInt(SystemConfigUtils.getStringProperty("mobile.sms.proxy.port"));
			
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
		 
		//发送短信
		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httpost);
			// The reply body is read and printed for any status except 404.
			if (response.getStatusLine().getStatusCode() != 404) {
				//输出短信平台返回的内容
				String html = EntityUtils.toString(response.getEntity());
				 System.out.println(html);
			}
			//短信平台未受理
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				throw new HttpResponseException(response.getStatusLine().getStatusCode(),
						response.getStatusLine().getReasonPhrase());
			}
		} finally {
			// Runs on success and failure alike, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
