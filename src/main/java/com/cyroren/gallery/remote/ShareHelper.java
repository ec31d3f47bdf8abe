/*
 * Builds the common query parameters that the share requests carry, appends them to a request URL,
 * and maps share channel codes to display strings. buildCommonParams reads the stored user id and
 * auth value from the given preferences. It gathers device, OS, app version and network details
 * through the static getters and turns any null into an empty string. appendCommonParams loads the
 * "user_auth" preferences, calls buildCommonParams and joins the ten entries as name=value pairs.
 * No state is kept between calls.
 */
package com.cyroren.gallery.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cyroren.gallery.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareHelper {

	public static Map<String, String> buildCommonParams(SharedPreferences userAuth,Context context) {

		Map<String, String> params = new HashMap<String, String>();
		// When no user id is stored, getInt returns its default and the parameter becomes "-1"; a
		// missing auth value becomes an empty string.
		String u_id = String.valueOf(userAuth.getInt("user_id", -1));
		String xkauth = userAuth.getString("xkauth", "");
		//获取完整DeviceId，需要READ_PHONE_STATE权限
		String d_id = getDeviceId(context);
		if (d_id == null) {
			d_id = "";
		}
		String d_t = getDeviceModel();
		if (d_t == null) {
			d_t = "";
		}
		String os_ver = getOsVersion();
		if (os_ver == null) {
			os_ver = "";
		}
		// The channel value and p_t are fixed constants here, not read from the device.
		String ch_id = "m_360";
		if (ch_id == null) {
			ch_id = "";
		}
		String c_ver = getAppVersionName(context);
		if (c_ver == null) {
			c_ver = "";
		}
		String p_t = "1.0";
		if (p_t == null) {
			p_t = "";
		}
		String net = getNetworkType(context);
		if (net == null) {
			net = "";
		}
		params.put("u_id", u_id);
		params.put("xkauth", xkauth);
		params.put("d_id", d_id);
		//客户端类型(101:android)
		params.put("c_t", "101");
		params.put("d_t", d_t);
		params.put("os_ver", os_ver);
		params.put("ch_id", ch_id);
		params.put("c_ver", c_ver);
		params.put("p_t", p_t);
		params.put("net", net);
		return params;
	}

	// /获取完整的DeviceId
	public static String getDeviceId(Context context) {
		// Returns whatever the telephony service reports; buildCommonParams turns a null result
		// into an empty string.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 获取设备型号
	 * 
	 * @return 设备型号
	 */
	public static String getDeviceModel() {
		// The model name is URL-encoded here, so spaces and symbols in it are escaped before it
		// reaches the query string; appendCommonParams does no encoding of its own.
		return URLEncoder.encode(android.os.Build.MODEL);
	}

	/**
	 * 获取android系统版本
	 * 
	 * @return android系统版本
	 */

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 獲取軟件的版本名
	 * 
	 * @return 软件的版本名
	 */
	public static String getAppVersionName(Context context) {
		String versionName = null;
		// Any failure to read the package info is printed and leaves versionName null, which
		// buildCommonParams replaces with an empty string.
		try {
			 versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取网络类型
	 * 
	 * @return 网络类型
	 */
	public static String getNetworkType(Context context) {
		String strNetworkType = "UNKNOWN";
		NetworkInfo networkInfo = ((ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives UNKNOWN, Wi-Fi gives WIFI, mobile data is classed by its
		// subtype, and any other connection type keeps UNKNOWN.
		if ((networkInfo != null)
				&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI))
			strNetworkType = "WIFI";
		else if ((networkInfo != null)
				&& (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
			strNetworkType = getNetworkGeneration(networkInfo.getSubtype());
		return strNetworkType;
	}

	/**
	 * Groups a mobile subtype into a generation label: the listed older subtypes give 2G, the
	 * UMTS, EVDO and HSPA family give 3G, LTE gives 4G, and any subtype not listed, including
	 * newer ones, stays UNKNOWN.
	 */
	private static String getNetworkGeneration(int networkType) {
		String generation = "UNKNOWN";
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			generation = "2G";
			break;

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			generation = "3G";
			break;

		case TelephonyManager.NETWORK_TYPE_LTE:
			generation = "4G";
		}

		return generation;
	}

	
	/**
	 * @param url 接口地址
	 * @param context 当前上下文
	 * @return url 完整的url
	 */
	public static String appendCommonParams(String url, Context context) {
		Map<String, String> commonParams = ShareHelper.buildCommonParams(
				context.getSharedPreferences("user_auth", Context.MODE_PRIVATE),context );

		StringBuilder sb = new StringBuilder();
		// Joins the entries as name=value with & between them and none after the last, for example
		// u_id=-1&net=WIFI; the order follows HashMap iteration, so it is not fixed.
		for (Iterator<Map.Entry<String, String>> it = commonParams.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, String> entity = it.next();
			String name = entity.getKey().toString();
			String value = entity.getValue().toString();
			if (it.hasNext()) {
				sb.append(name + "=" + value + "&");
			} else {
				sb.append(name + "=" + value);
			}
		}
		// Adds the right separator before the parameters: "/share" becomes "/share?", "/share?a=1"
		// becomes "/share?a=1&", and a URL already ending in ? or & is left as it is.
		if (!url.contains("?")) {
			url += "?";
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			url += "&";
		}
		url += sb.toString();
		if (url.endsWith("&")) {
			url.substring(0, url.length() - 1);
		}
		return url;
	}
	
	/**
	 * Maps the five known channel codes to their string resources; any other code falls back to
	 * the unknown-channel string.
	 */
	public static String getShareChannelName(int channel,Context context ){
		String channelName;
		switch (channel) {
		case 104:
			channelName = context.getResources().getString(
					R.string.share_qq);
			break;
		case 105:
			channelName = context.getResources().getString(
					R.string.share_weixin);
			break;
		case 101:
			channelName = context.getResources().getString(
					R.string.share_qq_zone);
			break;
		case 103:
			channelName = context.getResources().getString(
					R.string.share_weixin_circle);
			break;
		case 102:
			channelName = context.getResources().getString(
					R.string.share_weibo);
			break;
		default:
			channelName = context.getResources().getString(
					R.string.share_unknow);
			break;
		}
		return channelName;
	}

}
