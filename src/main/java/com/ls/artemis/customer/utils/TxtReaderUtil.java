/*
 * Loads mail and SMS templates from UTF-8 text files and resolves their paths. In a template, the
 * text after a "{#tag}" marker on a line goes into the matching field of an EmailContent or
 * MobileContent. readEmailPath and readMobilePath look up "activate/" plus a key through the
 * shared XMLFileSearch instance, and fall back to the key itself. A missing file raises a
 * SystemException naming the path, and other read errors are wrapped in a SystemException with the
 * original as cause.
 */
package com.ls.artemis.customer.utils;

import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.api.cache.XMLFileSearch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 读取txt文件类
 * 
 * @title TxtReaderUtil
 * @package com.ls.artemis.customer.utils
 * 
 */
public class TxtReaderUtil {
	public static void main(String[] args) {
		
		// Only resolves and prints the path for "test.txt"; no file is read.
		readEmailPath("test.txt");
	}

	/**
	 * 读取邮件模板文件内容
	 * 
	 * @title readEmailFile
	 * @param filePath
	 * @return
	 */
	public static EmailContent readEmailFile(String filePath) {
		try {
			String encoding = "UTF-8";
			
			File file = new File(filePath);
			// 判断文件是否存在
			if (file.isFile() && file.exists()) { 
				// 考虑到编码格式
				try (InputStreamReader read = new InputStreamReader(
						new FileInputStream(file), encoding)) {
					BufferedReader reader = new BufferedReader(read);
					String lineTxt = null;
					EmailContent ec = new EmailContent();
					while ((lineTxt = reader.readLine()) != null) {
						// 没有 {#标记} 的行（如空行）不是模板内容
						if (lineTxt.indexOf("{") < 0 || lineTxt.indexOf("}") < lineTxt.indexOf("{")) {
							continue;
						}
						// 每行以 {#标记} 开头，其后为对应内容
						String tag = lineTxt.substring(lineTxt.indexOf("{"),
								lineTxt.indexOf("}") + 1);
						// For "{#subject}Welcome" the tag is "{#subject}" and the value "Welcome";
						// unknown tags are ignored, and a repeated tag overwrites the earlier
						// value.
						if (tag.equals("{#subject}")) {
							ec.setSubject(lineTxt.substring(lineTxt.indexOf("}") + 1));
						} else if (tag.equals("{#salutation}")) {
							ec.setSalutation(lineTxt.substring(lineTxt.indexOf("}") + 1));
						} else if (tag.equals("{#body}")) {
							ec.setBody(lineTxt.substring(lineTxt.indexOf("}") + 1));
						} else if (tag.equals("{#url}")) {
							ec.setUrl(lineTxt.substring(lineTxt.indexOf("}") + 1));
						} else if (tag.equals("{#end}")) {
							ec.setEnd(lineTxt.substring(lineTxt.indexOf("}") + 1));
						}
					}
					// Fields with no line in the file keep their EmailContent defaults.
					return ec;
				}
			}
			throw new SystemException("找不到" + filePath + "文件");
		} catch (SystemException e) {
			// Rethrown unchanged so that the not-found message is not rewrapped as the generic
			// read error below.
			throw e;
		} catch (Exception e) {
			throw (SystemException) new SystemException("读取文件内容出错").initCause(e);
		}
	}
	
	/**
	 * 根据配置项读取注册邮箱的文件路径
	 * @title readEmailPath
	 * @param key
	 * @return
	 */
	public static String readEmailPath(String key){
		
		String path = null;
		// The path is read back from the same shared instance right after init, so the two calls
		// belong together.
		XMLFileSearch.getInstance().init("activate/"+ key);
		path = XMLFileSearch.getInstance().getXmlPath();
		
		if (path == null) path = key;
		System.out.println("注册邮箱文件模板：" + path);
		return path;
	}
	
	/**
	 * 读取手机短信模板文件内容
	 * 
	 * @title readMobileFile
	 * @param filePath
	 * @return
	 */
	public static MobileContent readMobileFile(String filePath) {
		try {
			String encoding = "UTF-8";
			
			File file = new File(filePath);
			// 判断文件是否存在
			if (file.isFile() && file.exists()) { 
				// 考虑到编码格式
				try (InputStreamReader read = new InputStreamReader(
						new FileInputStream(file), encoding)) {
					BufferedReader reader = new BufferedReader(read);
					String lineTxt = null;
					// Parsing matches readEmailFile, but {#url} lines are ignored, because only
					// subject, salutation, body and end are mapped.
					MobileContent ec = new MobileContent(); 
					while ((lineTxt = reader.readLine()) != null) {
						// 没有 {#标记} 的行（如空行）不是模板内容
						if (lineTxt.indexOf("{") < 0 || lineTxt.indexOf("}") < lineTxt.indexOf("{")) {
							continue;
						}
						// 标记从 "{" 开始截取，文件开头的 BOM 不会包含在内
						String tag = lineTxt.substring(lineTxt.indexOf("{"),
								lineTxt.indexOf("}") + 1);
						if (tag.equals("{#subject}")) {
							ec.setSubject(lineTxt.substring(lineTxt.indexOf("}") + 1));
						} else if (tag.equals("{#salutation}")) {
							ec.setSalutation(lineTxt.substring(lineTxt.indexOf("}") + 1));
						} else if (tag.equals("{#body}")) {
							ec.setBody(lineTxt.substring(lineTxt.indexOf("}") + 1));
						} else if (tag.equals("{#end}")) {
							ec.setEnd(lineTxt.substring(lineTxt.indexOf("}") + 1));
						}
					}
					return ec;
				}
			}
			throw new SystemException("找不到" + filePath + "文件");
		} catch (SystemException e) {
			throw e;
		} catch (Exception e) {
			throw (SystemException) new SystemException("读取文件内容出错").initCause(e);
		}
	}
	
	/**
	 * 根据配置项读取注册手机的文件路径
	 * @title readMobilePath
	 * @param key
	 * @return
	 */
	public static String readMobilePath(String key){
		
		String path = null;
		XMLFileSearch.getInstance().init("activate/"+ key);
		path = XMLFileSearch.getInstance().getXmlPath();
		
		// A null lookup falls back to the key, so a key may also be passed directly as a file
		// path.
		if (path == null) path = key;
		log("激活手机模板：" + path);
		return path;
	}
	
	protected static void log(String msg) {
		System.out.println("[" + TxtReaderUtil.class.getSimpleName() + "]: " + msg);
	}

}
