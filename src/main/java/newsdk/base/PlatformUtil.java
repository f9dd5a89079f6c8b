/*
 * Static helpers for reporting: a JSON of device facts, a file's contents turned into Base64 and
 * then URL-encoded for a form body, and an MD5 signature over request parameters plus a key. Each
 * helper catches its own exceptions and returns what it has, either a partly filled JSON or an
 * empty string.
 */
package newsdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.platform.onepush.service.tools.DeviceUuidFactory;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PlatformUtil {

	/** 设备信息，崩溃上报时每一项作为一个字段 */
	public static JSONObject getDeviceInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("model", Build.MODEL);
			info.put("release", Build.VERSION.RELEASE);
			info.put("packagename", context.getPackageName());
			// An exception on this line or a later one stops the filling, so the returned JSON
			// keeps only the fields put before it.
			info.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			info.put("uuid", DeviceUuidFactory.getUUID(context).toString());
			info.put("imei", DeviceUuidFactory.getIMEI(context));
			info.put("lang", Locale.getDefault().toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/** 文件内容的Base64，再做URL编码，可直接放进表单；失败返回"" */
	public static String readFileWithEncode(String path, Context context) {
		try {
			FileInputStream in = new FileInputStream(path);
			// The buffer is sized from available() and filled by a single read; for an empty file
			// read returns -1, which is clamped to 0 so that an empty Base64 string is encoded.
			byte[] bytes = new byte[in.available()];
			int read = in.read(bytes);
			in.close();
			return URLEncoder.encode(Base64.encodeToString(bytes, 0, Math.max(read, 0), Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 签名：各参数 name=value 用 &amp; 连接，末尾加上key，取MD5小写十六进制 */
	public static String getUpSign(List<NameValuePair> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : params) {
			// Pairs are joined in list order without sorting: [a=1, b=2] with key k gives the
			// string "a=1&b=2&k" to hash.
			sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
		}
		sb.append(key);
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : md) {
				// Each of the 16 digest bytes becomes two lowercase hex digits, so the result has
				// 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
