/*
 * A banner entry parsed from server JSON, passed between Android components as a Parcelable.
 * fromJson maps "onclick_type" to a type code and fills only the fields that apply. Type 3
 * (search) sets query and keyword, type 2 sets a partly filled Merchandise, and type 1 (anything
 * else) keeps the raw onclick_param string. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.brilazo.daguzhe.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Parcelable {
    public String onclickParam;
    public String image;
    public String alt;
    public String background;
    public Merchandise merchandise;
    public String keyword;
    public String query;
    public int type;

    public Banner() {

    }

    protected Banner(Parcel in) {
        onclickParam = in.readString();
        image = in.readString();
        alt = in.readString();
        background = in.readString();
        // The nested object needs Merchandise's class loader. It is null unless type is 2, and
        // writeParcelable then records a null that reads back as null.
        merchandise = in.readParcelable(Merchandise.class.getClassLoader());
        keyword = in.readString();
        query = in.readString();
        type = in.readInt();
    }

    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public static Banner fromJson(JSONObject jsonObject) throws JSONException {
        Banner banner = new Banner();
        // A missing key throws JSONException. The comparison ignores case, and any value other
        // than search or numiid falls through to type 1.
        String type = jsonObject.getString("onclick_type");

        if ("search".equalsIgnoreCase(type)) {
            banner.type = 3;
            JSONObject paramJo = jsonObject.getJSONObject("onclick_param");
            banner.query = paramJo.getString("query");
            banner.keyword = paramJo.getString("keyword");
        } else if ("numiid".equalsIgnoreCase(type)) {
            banner.type = 2;
            // Only six merchandise fields are set here. Title, prices and the rest keep their
            // defaults.
            banner.merchandise = new Merchandise();
            JSONObject paramJo = jsonObject.getJSONObject("onclick_param");
            banner.merchandise.id = paramJo.getLong("id");
            banner.merchandise.numIid = paramJo.getLong("num_iid");
            banner.merchandise.itemUrl = paramJo.getString("item_url");
            banner.merchandise.userType = paramJo.getInt("user_type");
            // 1 maps to true and any other integer to false.
            banner.merchandise.couponValid = paramJo.getInt("coupon_valid") == 1;
            banner.merchandise.couponId = paramJo.getString("coupon_id");
        } else {
            banner.type = 1;
            banner.onclickParam = jsonObject.getString("onclick_param");
        }

        // image, alt and background are required for every type, and a missing one throws.
        banner.image = jsonObject.getString("image");
        banner.alt = jsonObject.getString("alt");
        banner.background = jsonObject.getString("background");
        return banner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(onclickParam);
        dest.writeString(image);
        dest.writeString(alt);
        dest.writeString(background);
        dest.writeParcelable(merchandise, flags);
        dest.writeString(keyword);
        dest.writeString(query);
        dest.writeInt(type);
    }
}
