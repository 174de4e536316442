/*
 * Region entry passed between components as a Parcelable, with helpers that classify a
 * numeric-string code and trim administrative suffixes from place names.
 */
package com.brilazo.user.account;

import android.os.Parcel;
import android.os.Parcelable;

public class RegionCode implements Parcelable {
	public String name;
	public String code;
	public boolean isCityCode;
	public boolean isProvinceCode;
	public int type;
	public int flag;
	
	public static final Parcelable.Creator<RegionCode> CREATOR = new Creator<RegionCode>() {
		@Override
		public RegionCode createFromParcel(Parcel source) {
			return new RegionCode(source);
		}

		@Override
		public RegionCode[] newArray(int size) {
			return new RegionCode[size];
		}
	};
	
	static String[] municipalities = {"北京", "上海", "天津", "重庆"};
	static String[] adminSuffixes = {"省", "自治区", "特别行政区", "市", "区", "县", "自治县"};

	public RegionCode() {
		super();
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them; the two booleans travel as
	 * single bytes, nonzero meaning true.
	 */
	protected RegionCode(Parcel source) {
		name = source.readString();
		code = source.readString();
		isCityCode = source.readByte() != 0;
		isProvinceCode = source.readByte() != 0;
		type = source.readInt();
		flag = source.readInt();
	}
	
	/**
	 * Removes only the first suffix, in array order, found anywhere in the name, along with every
	 * occurrence of that suffix. For example, a name containing both 省 and 市 loses 省 on one call
	 * and needs a second call to lose 市.
	 */
	public static String stripAdminSuffix(String name) {
		for (String s : adminSuffixes) {
			if (name.contains(s)) {
				name = name.replace(s, "");
				break;
			}
		}
		return name;
	}
	
	public void updateFlags() {
		isCityCode = isCityCode();
		isProvinceCode = isProvinceCode();
	}
	
	/**
	 * Requires a code of at least four characters and tests the characters at positions 2 and 3;
	 * isProvinceCode tests only the last two.
	 */
	public boolean isCityCode() {
		return code.substring(2, 4).equals("00");
	}
	
	public boolean isProvinceCode() {
		return code.endsWith("00");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
		dest.writeByte((byte) (isCityCode ? 1 : 0));
		dest.writeByte((byte) (isProvinceCode ? 1 : 0));
		dest.writeInt(type);
		dest.writeInt(flag);
	}
}
