/*
 * Stateless static helpers: unit conversion for layout sizes, a stable device id, checks and
 * masking for phone numbers, number, size and date formatting, byte lengths in Chinese charsets,
 * folder sizing, and small view and text tasks. getDeviceId2 is the only method that keeps state,
 * in its own "device_id" preferences file, and that state is created on the first call that needs
 * it.
 */
package com.brilazo.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the app and the user module.
 */
public class AppUtils {
	/** Chinese mainland mobile numbers: 11 digits starting with 13-19. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Without UNICODE_CHARACTER_CLASS, \d matches only ASCII 0-9, so full-width digits fail.
	 */
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");
	/** ANDROID_ID value that many old devices share, so it identifies nothing. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	public static int dpToPx(Context context, float dp) {
		// The cast truncates: 1.5dp at density 1.5 is 2.25 and gives 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int spToPx(Context context, float sp) {
		// Unlike dp, sp also includes the user's font scale.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/**
	 * The device id: it keys CryptoUtils and is sent as "imei", so it never changes and is never
	 * null. ANDROID_ID when the device has a usable one, otherwise a UUID made once and kept in
	 * SharedPreferences.
	 */
	public static String getDeviceId2(Context context) {
		// ANDROID_ID can come back null or empty, and then the stored UUID is used instead.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
			return androidId;
		}
		SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
		String id = prefs.getString("uuid", null);
		if (id == null) {
			// The UUID is created only when none is stored, so later calls return the same value.
			id = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", id).apply();
		}
		return id;
	}

	/** 13812341234 gives 138****1234; anything shorter than 7 characters comes back as it is. */
	public static String maskPhone(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		// Only the first three and last four characters are kept; everything between becomes four
		// asterisks.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	public static boolean isPhoneNumber(String phone) {
		// The pattern must match the whole string, so a +86 prefix, spaces or dashes fail.
		return phone != null && PHONE.matcher(phone).matches();
	}

	/** True for a non-empty string of digits only. */
	public static boolean isNumeric(String str) {
		return str != null && DIGITS.matcher(str).matches();
	}

	/** "" when the package cannot be read, so it is safe as a header value. */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null in the manifest data, and then "" is returned, as for a
			// missing package.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the dimension does not exist, and then the height is 0.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/** 12.34 gives "12.3", 12.0 gives "12". */
	public static String formatOneDecimal(float value) {
		// DecimalFormat rounds half-even by default, so 0.25 gives "0.2", and it uses the default
		// locale's decimal separator.
		return new DecimalFormat("0.#").format(value);
	}

	/** 12.345 gives "12.35", 12.5 gives "12.5", 12.0 gives "12". */
	public static String formatNumber(float value) {
		return new DecimalFormat("0.##").format(value);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// If the view or the service is null, nothing is done.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Length in GB2312 bytes: a Chinese character counts 2, an ASCII one 1. */
	public static int getGb2312Length(String text) {
		return byteLength(text, "GB2312");
	}

	/** Length in GBK bytes: a Chinese character counts 2, an ASCII one 1. */
	public static int getGbkLength(String text) {
		return byteLength(text, "GBK");
	}

	private static int byteLength(String text, String charset) {
		// null counts 0, and a character the charset lacks is encoded as its replacement byte.
		return text == null ? 0 : text.getBytes(Charset.forName(charset)).length;
	}

	public static CharSequence colorText(String text, int color) {
		if (text == null) {
			return null;
		}
		SpannableString span = new SpannableString(text);
		// The span covers the whole text.
		span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** Bytes of all files under path, counted through every sub folder. */
	public static long getFolderSize(String path) {
		return folderSize(new File(path));
	}

	private static long folderSize(File file) {
		if (!file.isDirectory()) {
			// A plain file gives its own length, and a path that does not exist gives 0.
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable folder, which then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += folderSize(child);
			}
		}
		return size;
	}

	/** 0 gives "0KB", 2048 gives "2KB", 1258291 gives "1.2MB", 1.5 GiB gives "1.5GB". */
	public static String formatFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.#");
		double kb = size / 1024.0;
		// Units step by 1024: 1536 bytes gives kb 1.5, which is below 1024, so the result is
		// "1.5KB".
		if (kb < 1024) {
			return format.format(kb) + "KB";
		}
		double mb = kb / 1024.0;
		if (mb < 1024) {
			return format.format(mb) + "MB";
		}
		return format.format(mb / 1024.0) + "GB";
	}

	/**
	 * "yyyy-MM-dd HH:mm" in local time; inSeconds tells that time is a Unix time in seconds, as
	 * the server sends it, rather than milliseconds.
	 */
	public static String formatDateTime(long time, boolean inSeconds) {
		long millis = inSeconds ? time * 1000L : time;
		// Formats in the device's default time zone; Locale.CHINA only fixes the format symbols.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/** A new list with the same elements; null gives an empty list. */
	public static <T> List<T> copyList(List<T> list) {
		// The copy is shallow: both lists hold the same element objects.
		return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
	}
}
