package com.brilazo.common.util;

/**
 * Fixed values shared by the app.
 */
public class Constants {
	/** The Alimama (Taobao affiliate) PID that trade pages and coupon links are credited to. */
	public static String trackingId = "mm_10000000_20000000_30000000";
}
