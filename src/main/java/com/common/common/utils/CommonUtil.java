/*
 * Static helpers shared across the app. They resolve ids, keys and URLs from manifest meta-data,
 * app config, shared preferences and online config, convert units and screen sizes, and start
 * settings screens, other apps and mail through intents. Several lookups keep their first result
 * in static fields (metaDataCache, backupUrlCache, appVerType, appKey) for the life of the
 * process. Every activity start goes through the two logging wrappers at the end. Methods that
 * call UserAppHelper.getCurrentActivity or getApplication need those to be available when they
 * run.
 */
package com.common.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.common.common.AppConfig;
import com.common.common.ChannelConfig;
import com.common.common.R;
import com.common.common.UserAppHelper;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskManager;
import com.google.gson.reflect.TypeToken;
import com.jh.configmanager.AdzConfigManager;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import app.sdk.bridge.QrCodeBridge;
import bridge.SessionBridge;
import codec.XorDecoder;
import online.OnlineConfigManager;
import toolkit.GsonUtil;
import toolkit.PackageUtil;
import toolkit.TimeUtil;

public class CommonUtil {

	/**
	 * Filled by getMetaDataValue, keyed by meta-data name. It also stores empty results, so a key
	 * that was missing on first read stays empty until the process restarts. It is a plain public
	 * HashMap with no locking.
	 */
	public static HashMap<String, String> metaDataCache = new HashMap<>();

	/**
	 * Maps a nibble value 0..15 to its lowercase hex character for toHexDigest.
	 */
	private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * 	优先取Manifest里配置的DAU_APPID，其次是UserAppHelper中的配置，
	 * 	最后才是adz配置中的AppId
	 */
	public static String getAppId() {
		String dauId = getMetaDataValue("DAU_APPID");
		if (TextUtils.isEmpty(dauId)) {
			UserAppHelper.trace("");
			UserAppHelper.trace("");
			UserAppHelper.trace("");
			dauId = UserAppHelper.getString2(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "");
			if (TextUtils.isEmpty(dauId)) {
				try {
					String configFile = AdzConfigManager.ADZ_CONFIG_FILE;
					// The lookup goes through reflection, so if the config manager class is
					// absent, the NoClassDefFoundError is swallowed and dauId keeps the empty
					// value it already had.
					dauId = (String) AdzConfigManager.class.getMethod("getAdzConfigAppId", Context.class)
							.invoke(null, UserAppHelper.getApplication());
				} catch (Exception | NoClassDefFoundError e) {
				}
			}
		}
		// The result can be empty, or null if the reflective call returns null, when none of the
		// three sources supplies an id.
		return dauId;
	}

	/**
	 * Null until the first getBackupUrl call. After that it maps each original URL to its backup,
	 * and an empty value marks a URL already known to have no backup. A successful parse replaces
	 * the whole map.
	 */
	private static Map<String, String> backupUrlCache;

	public static String getBackupUrl(String url) {
		UserAppHelper.log("\u8c03\u7528\u83b7\u53d6\u5907\u7528\u57df\u540dgetBackupUrlStatic \u5165\u53c2url:" + url);
		// The first call only creates the map and goes on to parse. Later calls answer straight
		// from the cache when url is a key. For example, a cache of {"a":"b"} returns "b" for "a",
		// and {"a":""} returns "a" itself.
		if (backupUrlCache == null) {
			backupUrlCache = new HashMap<>();
		} else {
			if (backupUrlCache.containsKey(url)) {
				String cachedUrl = backupUrlCache.get(url);
				if (!TextUtils.isEmpty(cachedUrl)) {
					UserAppHelper.log("\u8c03\u7528\u83b7\u53d6\u5907\u7528\u57df\u540dgetBackupUrlStatic \u6709\u6210\u529f\u7f13\u5b58\u8fd4\u56deurl:" + cachedUrl);
					return cachedUrl;
				} else {
					UserAppHelper.log("\u8c03\u7528\u83b7\u53d6\u5907\u7528\u57df\u540dgetBackupUrlStatic \u6709\u7a7a\u7f13\u5b58\u8fd4\u56deurl:" + url);
					return url;
				}
			}
		}
		try {
			// 通过线上参数获取备用域名
			String backupUrls = OnlineConfigManager.getConfig("BackupUrls");
			UserAppHelper.log("\u8c03\u7528\u83b7\u53d6\u5907\u7528\u57df\u540dgetBackupUrlStatic BackupUrls\uff1a" + backupUrls);
			// When the online value is empty, nothing is cached, so every later call for this url
			// reads the online config again.
			if (!TextUtils.isEmpty(backupUrls)) {
				// The TypeToken keeps the generic type so Gson builds a HashMap<String,String>
				// rather than a raw map.
				Type type = new TypeToken<HashMap<String, String>>() {
				}.getType();
				backupUrlCache = GsonUtil.gson.fromJson(backupUrls, type);
				if (backupUrlCache.containsKey(url) && !TextUtils.isEmpty(backupUrlCache.get(url))) {
					String backupUrl = backupUrlCache.get(url);
					UserAppHelper.log("\u8c03\u7528\u83b7\u53d6\u5907\u7528\u57df\u540dgetBackupUrlStatic \u89e3\u6790\u5728\u7ebf\u53c2\u6570\u6210\u529f\u8fd4\u56deurl:" + backupUrl);
					return backupUrl;
				}
				// 缓存空值，避免每次都重新解析在线参数
				backupUrlCache.put(url, "");
			}
		} catch (Exception e) {
			// Any parse error is logged and the original url is returned below. The cache keeps
			// whatever state it had reached.
			UserAppHelper.log("\u6e38\u620f\u8c03\u7528\u83b7\u53d6\u5907\u7528\u57df\u540dgetBackupUrlStatic \u83b7\u53d6\u5728\u7ebf\u53c2\u6570\u89e3\u6790\u62a5\u9519\uff1a" + e.getMessage());
			e.printStackTrace();
		}
		UserAppHelper.log("\u8c03\u7528\u83b7\u53d6\u5907\u7528\u57df\u540dgetBackupUrlStatic \u8fd4\u56deurl:" + url);
		return url;
	}

	private static String appVerType;

	public static String getAppVerType(Context context) {
		// Only null triggers the read, so an empty config value is cached too and is never reread.
		if (appVerType == null) {
			appVerType = AppConfig.getString("APP_VER_TYPE", "");
		}
		return appVerType;
	}

	/**
	 * Starts true. launchApp clears it, and only setEnabledFlag sets it back.
	 */
	private static boolean enabledFlag = true;

	public static void setEnabledFlag(boolean flag) {
		enabledFlag = flag;
	}

	public static boolean getEnabledFlag() {
		return enabledFlag;
	}

	private static boolean secondaryFlag = false;

	public static void setSecondaryFlag(boolean flag) {
		secondaryFlag = flag;
	}

	public static boolean getSecondaryFlag() {
		return secondaryFlag;
	}


	/**
	 * 获取GameID
	 */
	public static String getGameId(Context context) {
		// Reads the "GameID" preference, or "" if it has never been stored.
		String gameId = SharedPreferencesUtil.getInstance().getString(context, "GameID", "");
		LogUtil.log("" + gameId);
		return gameId;
	}

	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel. At density
		// 2.75, 10dp gives 27.5 + 0.5 = 28.0, which is 28px. Negative inputs truncate toward zero
		// instead.
		return (int) (dpValue * scale + 0.5f);
	}



	public static int pxToDp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse. At density 2.75, 28px gives 10.18 + 0.5, which truncates to
		// 10dp.
		return (int) (pxValue / scale + 0.5f);
	}

	private static final String unusedKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});

	/**
	 * 获取批次渠道
	 */
	public static String matchChannel() {
		// buildIdKeys and channelNames are parallel arrays. The first key found anywhere inside
		// the build id picks the channel at the same index, so key order decides overlaps. The
		// method returns null when the build id is empty or no key matches.
		String buildId = UserAppHelper.getBuildId();
		if (buildId == null || buildId.isEmpty()) {
			return null;
		} else {
			for (int i = 0; i < ChannelConfig.buildIdKeys.length; i++) {
				if (buildId.contains(ChannelConfig.buildIdKeys[i])) {
					String channel = ChannelConfig.channelNames[i];
					// Entries that TextCodec flags as encoded are decoded before being returned;
					// other entries are returned as stored.
					if (TextCodec.isEncoded(channel)) {
						return TextCodec.decode(channel);
					}
					return channel;
				}
			}
		}
		return null;
	}

	private static String appKey;

	public static String getAppKey(String pkN, Context context) {
		// The key comes from the BUILD_APP_KEY config run through LogUtils.decode. It is cached
		// only when non-empty, so an empty result is worked out again on the next call.
		if (TextUtils.isEmpty(appKey)) {
			String xor_null = AppConfig.getString("BUILD_APP_KEY", "");
			String aHa = LogUtils.decode(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), xor_null);

			appKey = aHa;
		}
		return appKey;
	}


	/**
	 * 判断是否发生过版本变化
	 *
	 * @param context
	 * @return
	 */
	public static boolean isVersionChanged(Context context) {
		String versionName = AppKeyHelper.getInstance().getVersionName(context);
		String preVersionName = SharedPreferencesUtil.getInstance().getString(context, "LAST_USE_VERSION", "");
		// This only reads LAST_USE_VERSION and never writes it. With the empty default, it reports
		// a change on every call until that preference is stored.
		return !versionName.equals(preVersionName);
	}

	public static int getOpenMarketReviewValue(Context context) {
		int value = 0;
		// The result is 0 unless OpenMarketReview is enabled in app config. If it is, the online
		// "inreview" value is parsed, with 1 passed as the fallback.
		boolean openMarketReview = AppConfig.getBoolean("OpenMarketReview", false);
		if (openMarketReview) {
			String inreview = OnlineConfigManager.getConfig("inreview");
			value = StringUtils.parseInt(inreview, 1);
		}
		return value;

	}

	/**
	 * 获取sessionId
	 */
	public static String getSessionId() {
		return SessionBridge.getSessionId();
	}

	/**
	 * 获取时间戳
	 */
	public static long getTimestamp() {
		// The time comes from the online config's server time, not the device clock.
		return OnlineConfigManager.getServerTime();
	}

	@TargetApi(17)
	public static int getScreenWidth(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		Point realSize = new Point();
		// getRealSize gives the full display size, including areas covered by system bars. This is
		// why the method needs API 17.
		display.getRealSize(realSize);
		return realSize.x;
	}


	@TargetApi(17)
	public static int getScreenHeight(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point realSize = new Point();
		display.getRealSize(realSize);
		return realSize.y;
	}

	/**
	 * 跳转到app设置
	 */
	public static void jumpToAppSetting() {
		LogUtil.d("COM-CommonUtil", "jumpToAppSetting");
		// Needs a current activity; its package name fills the settings URI.
		Activity activity = UserAppHelper.getCurrentActivity();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		safedkActivityStartActivity(activity, intent);
	}

	/**
	 * PX 转换为 SP
	 *
	 * @param context 上下文
	 * @param pxValue 像素值
	 * @return
	 */
	public static int pxToSp(Context context, float pxValue) {
		// scaledDensity includes the user's font-size setting, so the same pixels give fewer sp
		// when the font is enlarged.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 设置剪切板
	 *
	 * @param content 剪切的字符串
	 */
	public static void copyText(final String content) {
		// The context is fetched before the empty check because the empty-content message needs
		// it.
		final Context context = UserAppHelper.getCurrentActivity();
		if (content == null || content.length() == 0) {
			UserAppHelper.saveFlag(context, context.getResources().getString(R.string.copy_empty), false);
			return;
		}
		// The copy runs as a named task. It prepares a Looper on that thread first, because
		// copyToClipboard may show a Toast, and a Toast needs a Looper on the calling thread.
		TaskManager.runTask(new NamedTask("CopyMsgThread") {
			@Override
			protected void execute() {
				Looper.prepare();
				CommonUtil.copyToClipboard(context, content);
				Looper.myLooper().quitSafely(); // the loop delivers what is queued, then the thread is free
				Looper.loop();
			}
		});
	}

	public static void copyToClipboard(Context context, String txt) {
		// Empty text only shows a toast. Success and failure are reported through saveLog with the
		// matching string resources.
		if (txt == null || txt.length() == 0) {
			ToastUtils.getInstance().showShortToast(context, context.getResources().getString(R.string.copy_empty));
			return;
		}
		try {
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData cd = ClipData.newPlainText("copytxt", txt);
			cm.setPrimaryClip(cd);
			UserAppHelper.saveLog(context.getResources().getString(R.string.copy_success));
		} catch (Exception e) {
			UserAppHelper.saveLog(context.getResources().getString(R.string.copy_fail));
			e.printStackTrace();
		}
	}

	public static boolean isPackageInstalled(String packagename) {
		try {
			// Any installed package with that name counts. Only NameNotFoundException maps to
			// false.
			UserAppHelper.getApplication().getPackageManager().getApplicationInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean launchApp(Context context, String packagename) {
		// Cleared before the lookup, so the flag ends up false even when the launch fails.
		CommonUtil.setEnabledFlag(false);
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			ToastUtils.getInstance().showShortToastGlobal(context.getString(R.string.no_app));
			e.printStackTrace();
			return false;
		}
		try {
			// 启动第三方APP
			// 创建Intent意图
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			// 设置category
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// 设置包名
			resolveIntent.setPackage(packageInfo.packageName);
			// 通过包管理器查询Activity
			List<ResolveInfo> resolveinfoList = packageManager
					.queryIntentActivities(resolveIntent, 0);
			// 得到该Activity
			ResolveInfo resolveinfo = resolveinfoList.iterator().next();
			// An app with no launcher activity gives an empty list, so next() above throws. The
			// catch below then shows the exception toast and returns false.
			if (resolveinfo != null) {
				// 包名
				String packageName = resolveinfo.activityInfo.packageName;
				// Activity类名
				String className = resolveinfo.activityInfo.name;
				// An explicit component with FLAG_ACTIVITY_NEW_TASK lets a non-activity context
				// start the target app.
				Intent in = new Intent(Intent.ACTION_MAIN);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, className);
				in.setComponent(cn);
				safedkContextStartActivity(context, in);
				return true;
			}
		} catch (Exception e) {
			ToastUtils.getInstance().showToast(context, context.getString(R.string.exception_exist), false);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 加载Asset目录下指定文件名的图片，转换为Drawable对象
	 *
	 * @param context
	 * @param imgFileName 如"widget/default_pkg.png"
	 * @return 如果指定的图片文件存在则转换为Drawable对象否则返回null
	 */
	public static Drawable loadAssetDrawable(Context context, String imgFileName) {
		BitmapDrawable drawable = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inScaled = true;
			int dpi = context.getResources().getDisplayMetrics().densityDpi;
			// On screens denser than 240 dpi, the asset is decoded as 160 dpi and scaled to 320,
			// which doubles it: a 100x100 file becomes 200x200. At 240 or below, the default
			// decode options apply.
			if (dpi > 240) {
				opts.inTargetDensity = 320;
				// 设置原始图片密度为160
				opts.inDensity = 160;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(imgFileName), null, opts);
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			String noImg = UserAppHelper.getApplication().getString(R.string.no_share_img);
			String text = noImg + imgFileName;
			UserAppHelper.saveFlag(context, text, true);
		}
		return drawable;
	}

	public static void openNotificationSettings() {
		Activity context = UserAppHelper.getCurrentActivity();
		// Returns without doing anything when no activity is in front.
		if (context == null) {
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				//API 26（含）以上跳转应用通知设置
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			} else {
				//API 26以下跳转应用详情界面
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
			}
			safedkActivityStartActivity(context, intent);
		} catch (Exception e) {
			// 跳转应用详情界面
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			safedkActivityStartActivity(context, intent);
		}
	}

	public static String getTimeZoneString() {
		// Always the fixed "+8", whatever the device zone is.
		return "+8";
	}

	/**
	 * 按指定格式和时区把毫秒时间格式化为字符串
	 *
	 * @param millSeconds
	 * @param pattern
	 * @param timeZone
	 * @return
	 */
	public static String formatTimeWithPattern(
			long millSeconds, String pattern, TimeZone timeZone) {
		String result;
		try {
			Date date = new Date(millSeconds);
			// A new formatter is built on each call with the default locale. An invalid pattern
			// throws, and the method then returns "".
			DateFormat df = new SimpleDateFormat(pattern);
			df.setTimeZone(timeZone);  // 转换为时区的位置
			result = df.format(date);
			return String.valueOf(result);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	public static String formatTime(
			long millsSeconds, SimpleDateFormat dateFormat, TimeZone timeZone) {
		String result;
		SimpleDateFormat format = dateFormat;
		try {
			Date date = new Date(millsSeconds);
			// This sets the zone on the caller's own format object, so it keeps that zone after
			// the call returns.
			format.setTimeZone(timeZone);  // 转换为时区的位置
			result = format.format(date);
			return String.valueOf(result);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * 将字符串转化为对应的图片
	 *
	 * @param content
	 * @param size
	 * @return
	 */
	public static Bitmap loadImageBitmap(String content, int size) {
		Bitmap bitmap = null;
		// The bitmap comes from QrCodeBridge as it is; nothing here checks for null.
		bitmap = QrCodeBridge.createQrCode(content, size);
		return bitmap;
	}

	public static String reverseString(String str) {
		// A null str throws. StringBuilder.reverse keeps surrogate pairs in order.
		return new StringBuilder(str).reverse().toString();
	}

	public static boolean linkToMailMessageInfo(Context context, String mailInfo) {
		LogUtil.d("COM-CommonUtil", "linkToMailMessageInfo");
		try {
			Intent intent;
			// JSON input fills address, title and body, and missing keys become "". The "mailto:"
			// data limits handlers to mail apps. Malformed JSON is caught and gives false.
			if (!TextUtils.isEmpty(mailInfo)) {
				String[] addresses = new String[1];
				JSONObject object = new JSONObject(mailInfo);
				addresses[0] = object.optString("address", "");
				String title = object.optString("title", "");
				String content = object.optString("content", "");
				intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_EMAIL, addresses);
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, content);
			} else {
				// 没有邮件信息时直接打开邮件应用
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_APP_EMAIL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			safedkContextStartActivity(context, intent);
			return true;
		} catch (Exception e) {
			LogUtil.d("COM-CommonUtil", "linkToMailMessageInfo e " + e.getMessage());
			return false;
		}
	}

	public static int getIntervalDays(long start, long end) {
		return TimeUtil.getIntervalDays(start, end);
	}

	/**
	 * 获取应用签名的摘要
	 */
	public static String getSignature(Context context) {
		String signature;
		try {
			// Only the first signing certificate is hashed. The result can be "" when the package
			// is not found, or null when toHexDigest fails.
			signature = toHexDigest(context.getPackageManager()
					.getPackageInfo(UserAppHelper.getPackageName(context), PackageManager.GET_SIGNATURES).signatures[0]
					.toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			signature = "";
		}
		return signature;
	}

	/**
	 * 读取assets中build.info的第一行非空内容
	 */
	public static long getBuildTimestamp(Context context) {
		long time = 0L;
		InputStream stream = null;
		BufferedReader reader = null;
		try {
			// Only the first non-empty line is parsed, with 0 as the fallback. A missing file is
			// logged and gives 0.
			stream = context.getAssets().open("PublicRes/pub/build.info");
			reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					time = StringUtils.parseLong(line, 0L);
					break;
				}
			}
		} catch (IOException e) {
			UserAppHelper.log("" + e.getMessage());
		} finally {
			// Each close has its own try, so a failure closing the stream still lets the reader
			// close.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return time;
	}

	private static String toHexDigest(byte[] bytes) {
		try {
			MessageDigest instance = MessageDigest.getInstance("");
			instance.update(bytes);
			byte[] digest = instance.digest();
			int length = digest.length;
			char[] chars = new char[length * 2];
			int pos = 0;
			for (int i = 0; i < length; i++) {
				byte b = digest[i];
				// b is promoted to an int with sign extension, so the & 0xf is needed. For byte
				// 0xA3 (-93), b >>> 4 is 0x0FFFFFFA, masked to 0xA, which gives 'a'. Then b & 0xf
				// is 3, so that byte becomes "a3".
				chars[pos++] = hexDigits[b >>> 4 & 0xf];
				chars[pos++] = hexDigits[b & 0xf];
			}
			return new String(chars);
		} catch (Exception e) {
			// Any failure, including an unavailable digest algorithm, returns null instead of
			// throwing.
			return null;
		}
	}

	public static int randomInt(int min, int max) {
		// Both ends are included. For min 1 and max 6, Math.random() * 6 lies in [0,6), adding 1
		// gives [1,7), and the cast yields 1..6. It needs max >= min and a span that fits in an
		// int.
		return (int) (min + Math.random() * (max - min + 1));
	}

	public static String getAppName(Context context) {
		ApplicationInfo info = null;
		PackageManager manager = null;
		try {
			manager = context.getPackageManager();
			info = manager.getApplicationInfo(UserAppHelper.getPackageName(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("COM-CommonUtil", "");
		}
		// An unknown package returns "" instead of a label.
		if (info == null) {
			return "";
		}
		return (String) manager.getApplicationLabel(info);
	}

	public static boolean loadArmV7Library(Context context, String libName) {
		// This check fails only when both the given context and the application are null.
		if ((context == null ? UserAppHelper.getApplication() : context) == null) {
			LogUtil.e("COM-CommonUtil", "loadArmV7Library Context\u4e3a\u7a7a");
			return false;
		}
		if (libName != null && !libName.isEmpty()) {
			try {
				LogUtil.d("COM-CommonUtil", "" + libName);
				// loadLibrary takes the bare library name. An UnsatisfiedLinkError, such as when
				// no library matches the device ABI, is caught and gives false.
				System.loadLibrary(libName);
				return true;
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
				return false;
			}
		}
		LogUtil.e("COM-CommonUtil", "loadArmV7Library libName\u4e3a\u7a7a");
		return false;
	}

	public static boolean matchesPattern(String text) {
		// Null or empty text gives false without running the regex.
		if (text != null && !text.isEmpty()) {
			return text.matches("");
		}
		return false;
	}

	public static String getPackageName(Context context) {
		return context.getApplicationInfo().packageName;
	}

	public static String getAppPackageName(Context context) {
		return getPackageName(context);
	}

	public static boolean isAppKeyValid(Context context, String key) {
		try {
			String realAppkey = LogUtils.encode(getAppPackageName(context)).toLowerCase();
			LogUtil.i("realAppkey calculated");
			// key must equal the last 32 characters of the lowercased encoded package name. An
			// encoded string shorter than 32 characters, or a null key, throws, and the catch
			// turns that into false.
			if (key.equals(realAppkey.substring(realAppkey.length() - 32, realAppkey.length()))) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getProcessName(Context context, int pid) {
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		// The system may return null, and a pid not in the list also gives null.
		if (runningAppProcesses == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	public static String getMetaDataValue(String key) {
		String value = "";
		// A cache hit returns even an empty value, so the lookup below runs at most once per key
		// after a successful read.
		if (metaDataCache.containsKey(key)) {
			return metaDataCache.get(key);
		}
		try {
			ApplicationInfo info = PackageUtil.getApplicationInfo(UserAppHelper.getApplication());
			// The value is tried first as a String, then as a positive int, then as a positive
			// long. A zero or negative number leaves it "". If metaData is null, the exception is
			// caught and nothing is cached.
			if (info.metaData.getString(key) != null) {
				value = info.metaData.getString(key);
			} else if (info.metaData.getInt(key) > 0) {
				value = String.format(Locale.ENGLISH, "", Integer.valueOf(info.metaData.getInt(key)));
			} else if (info.metaData.getLong(key) > 0L) {
				value = StringUtils.longToString(info.metaData.getLong(key));
			}
			metaDataCache.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	// SafeDK插桩的启动包装
	public static void safedkActivityStartActivity(Activity activity, Intent intent) {
		// The call is logged through the imported Logger, and a null intent is ignored. Exceptions
		// from startActivity reach the caller, and openNotificationSettings relies on that for its
		// fallback.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	public static void safedkContextStartActivity(Context context, Intent intent) {
		// Same as the activity wrapper, but starts through a plain Context.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}


}
