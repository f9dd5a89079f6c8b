/*
 * Collects native crash dumps and log text kept under the app's files/bugly folder and posts them
 * as form-style strings to a crash host read from GameConfigObject, with a built-in default host
 * as fallback. submitBug and checkLogFile start background threads that call checkServer, which
 * first posts to the host's /bugly/status endpoint. When that reply has code 0, checkServer either
 * sends the given data or starts loopLogFile to flush saved files; otherwise non-empty data is
 * saved to a timestamped .log file for a later attempt. loopLogFile runs checkDump, which sends
 * each .dmp file with device info, and then sends and deletes each .log file.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import com.platform.onepush.service.tools.DeviceUuidFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "TrulyRandom" })
public class BuglyReport{
	private static String tag = "btbugly";
	// Context used to find the files folder and to read device info and the device UUID.
	Context context;


	public BuglyReport(Context context) {
		super();
		this.context = context;
	}

	// Returns the absolute path of files/bugly and creates the folder on first use.
	public static String getBuglyDir(Context context) {
		File file = new File(context.getFilesDir()+ File.separator + "bugly");
		if (!file.exists()) {
			file.mkdir();
		}
		return file.getAbsolutePath();
	}


	// Returns the absolute paths of plain .dmp files directly inside dir, without recursing. A
	// null dir gives an empty list, and an exception while listing is printed and the list
	// collected so far is returned.
	public static List<String> listFileDmp(File dir) {
		List<String> fileNames = new ArrayList<String>();
		try {
			if (dir != null) {
				File[] files = dir.listFiles();
				for (File f : files) {
					if (!f.isDirectory() && f.getName().endsWith(".dmp")) {
						fileNames.add(f.getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileNames;
	}
	
	/**
	 * 循环所有log文件，按顺序提交
	 */
	private void loopLogFile(){
		
			
		
		// Runs on its own thread because it does network I/O. Dumps are handled first, then each
		// .log file. A failed send throws out of the loop, so that file and the ones after it stay
		// on disk for a later run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {	
					checkDump();
					File[] files = new File(getBuglyDir(context)).listFiles();
					for (File f : files) {		
						if (!f.isDirectory() && f.getName().endsWith(".log")) {
							//log文件都是字符串数据
							String data = readFileByLines(f.getAbsolutePath());
							sendLog(data);
							f.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}


	
	// Reads the whole file into one string, using a buffer sized by available() and the platform
	// default charset. Returns an empty string if the file cannot be opened.
	public static String readFileByLines(String fileName) {
		InputStream instream = null;
		try {
			instream = new FileInputStream(fileName);
		} catch (Exception e) {
			return "";
		}
		String result = "";
		try {
			byte buffer[] = new byte[instream.available()];
			
			instream.read(buffer);
			result = new String(buffer);
			
			buffer.clone();
		    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// Posts param as the raw request body and returns the response body decoded as UTF-8, with a
	// 5-second connect timeout. For https URLs the connection gets a socket factory built from
	// MyX509TrustManager. Errors are printed and then rethrown, so callers such as checkServer can
	// save the data instead.
	public static String sendDataByPost(String murl, String param) throws Exception {
		Log.d(tag, "url+" + murl);
		String result = "";

		try {
		URL url = new URL(murl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		OutputStream out;
		
		
			if (url.getProtocol().toLowerCase().equals("https")) { 
				MyX509TrustManager x509TrustManager = new MyX509TrustManager();  
				TrustManager[] tm = { x509TrustManager };  
				SSLContext sslContext = SSLContext.getInstance("SSL", "AndroidOpenSSL");  
				sslContext.init(null, tm, new SecureRandom());  
				SSLSocketFactory sf = sslContext.getSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) conn; 
				https.setSSLSocketFactory(sf);   
			}
			
			// A null param sends no body; checkServer(null) relies on this for its status probe.
			if (param != null) {
				out = conn.getOutputStream();
				byte[] buffer = param.getBytes();
				out.write(buffer);
				out.flush();
				out.close();
			}
			InputStream in = conn.getInputStream();
			byte[] data = new byte[8192];
			int len = 0;
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			// Bytes are collected in 8 KB chunks and decoded only once at the end, so a multibyte
			// UTF-8 character split across two chunks still decodes correctly.
			while ((len = in.read(data)) > 0) {
				bs.write(data, 0, len);
			}
			in.close();
			data = bs.toByteArray();
			result = new String(data, "UTF-8");
			Log.d(tag, "result:" + result);
			
		}catch (Exception e){
			e.printStackTrace();
			throw e;
		}
		return result;
	}
	


	// Overwrites the file with the bytes of params. Closing the buffered stream also closes the
	// file stream beneath it. Errors are printed, not thrown.
	public static void writeFile(String params, String file) {
		File mFile = null;
		BufferedOutputStream buffStr = null;
		FileOutputStream fileStr = null;
		byte[] info = params.getBytes();
		try {
			mFile = new File(file);
			fileStr = new FileOutputStream(mFile);
			buffStr = new BufferedOutputStream(fileStr);
			buffStr.write(info);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffStr != null) {
					buffStr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * 检查到有minidump产生及提交
	 */
	public void checkDump() {

		try {
			List<String> dumps = listFileDmp(new File(getBuglyDir(context)));
			// With no dumps, nothing is sent and no device info is gathered.
			if (dumps.size() > 0) {

				String host = "https://crash.example";
				if (GameConfigObject.getInstance().isMapKey("crashHost")) {
					host = GameConfigObject.getInstance().get("crashHost");
				}

				String gn = "";
				if (GameConfigObject.getInstance().isMapKey("gn")) {
					gn = GameConfigObject.getInstance().get("gn");
				}
				String uuid = DeviceUuidFactory.getUUID(
						context).toString();
				// The parameters go in the POST body, not in this URL.
				String url = host + "/index.php?";

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONObject dInfo = PlatformUtil
						.getDeviceInfo(context);
				Iterator<String> keys = dInfo.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Device-info values are URL-encoded, but keys and the fixed fields added
					// below are not.
					params.add(new BasicNameValuePair(key, URLEncoder.encode(dInfo
							.optString(key), "UTF-8")));
					LogUnitils.printLog(tag + key + ":" + dInfo.optString(key));
				}
				params.add(new BasicNameValuePair("env", "cpp"));
				params.add(new BasicNameValuePair("os", "android"));
				params.add(new BasicNameValuePair("gn", gn));
				params.add(new BasicNameValuePair("uuid", uuid));
				params.add(new BasicNameValuePair("isReissue", "1"));

				for (int i = 0; i < dumps.size(); i++) {
					String content = PlatformUtil.readFileWithEncode(
							dumps.get(i), context);
					// 每个dump文件单独提交，不带上之前的dump
					List<NameValuePair> dumpParams = new ArrayList<NameValuePair>(params);
					dumpParams.add(new BasicNameValuePair("dumpfile", dumps.get(i)));
					dumpParams.add(new BasicNameValuePair("minidump", content));
					Log.d(tag, "send dumpfile=" + dumps.get(i));
					String data = "";
					// The body starts with '&'. For example, fields env=cpp and os=android give
					// "&env=cpp&os=android".
					for (int j = 0; j < dumpParams.size(); j++) {
						data += "&" + dumpParams.get(j).getName() + "="
								+ dumpParams.get(j).getValue();
					}

					sendDataByPost(url, data);
					File f = new File(dumps.get(i));
					// The dump is deleted only after sendDataByPost returns. A failure jumps to
					// the catch and leaves this dump and any later ones for the next check.
					f.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	// Probes the server on a background thread only when the bugly folder holds at least one entry
	// of any kind, so saved .log and .dmp files can be flushed.
	public void checkLogFile(){
		
			
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File[] files = new File(getBuglyDir(context)).listFiles();
					if (files.length>0) {
						checkServer(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * 检查服务端状态，可用则提交，否则保存到log文件
	 */
	void checkServer(String data){
		// Unlike checkDump, this reads crashHost without isMapKey and falls back to the default
		// only when the value is empty.
		String host = GameConfigObject.getInstance().get("crashHost");
		if (host.equals("")) {
			host = "https://crash.example";
		}
		String url = host + "/bugly/status";

		
		String result = "";
		
			try {
				result = sendDataByPost(url, data);
				Log.d(tag, " result:"+result);
				
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.optInt("code");
							
				// Only code 0 leads to sending. optInt returns 0 when the field is absent, so a
				// reply without a code is handled the same way.
				if (status == 0) {
					if (data == null || "".equals(data)) {//最开始的log文件检查一下就好
						loopLogFile();
					}else {
						sendLog(data);
					}
					
				}else if (data != null && !"".equals(data)) {
					//保存到log文件夹
					long ts = System.currentTimeMillis();
					// The file name is the current millisecond timestamp, which keeps names
					// distinct across saves made at different milliseconds.
					String filePath = getBuglyDir(context)+File.separator+ts+".log";
					saveLog(filePath,data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				//提交失败也保存到log文件夹
				if (data != null && !"".equals(data)) {
					saveLog(getBuglyDir(context)+File.separator+System.currentTimeMillis()+".log",data);
				}
			}
	}
	
	void saveLog(String filePath,String data){
		// Appends the save time as a cts field. For example, "&a=1" saved at 5000 ms becomes
		// "&a=1&cts=5000", and a later send carries that field.
		String content = data+"&cts="+System.currentTimeMillis();
		writeFile(content, filePath);
	}

	// Failures are printed and rethrown, so loopLogFile stops before it deletes the file being
	// sent.
	void sendLog(String data) throws Exception {
		String host = GameConfigObject.getInstance().get("crashHost");
		if (host.equals("")) {
			host = "https://crash.example";
		}
		String url = host + "/index.php?";

		try {
			sendDataByPost(url, data);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	// Reads the content field, which is an empty string if absent, and passes it to checkServer on
	// a new thread. Empty content only triggers the status probe and, on code 0, a flush of saved
	// files.
	void submitBug(final JSONObject bugInfo) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = bugInfo.optString("content");
				checkServer(data);
			}
		}).start();
	}



}
