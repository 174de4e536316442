/*
 * A product record parsed from listing JSON, holding prices, seller type, coupon details and
 * validity flags, and carried between components as a Parcelable. fromJson requires most keys and
 * throws on a missing one; only "new" is optional. fromJson leaves startTime, endTime and
 * extraInfo unset, but the parcel still carries them. The parcel order differs from the field
 * declaration order, and the constructor and writeToParcel must keep that order identical.
 */
package com.brilazo.daguzhe.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Merchandise implements Parcelable {
    public long id;
    public long numIid;
    public String title;
    public String pictUrl;

    // 原价
    public float reservePrice;

    // 折后价
    public float zkFinalPrice;

    // 卖家类型
    public int userType;

    // 详情链接
    public String itemUrl;

    // 总销售量
    public float volume;

    // 折扣率
    public float zkRate;

    public String detailTitle;

    public String detailInsertTime;

    public String detailUpdateTime;

    public boolean detailValid;

    // 优惠券id
    public String couponId;

    // 优惠券是否有效
    public boolean couponValid;

    // 优惠券价格
    public float couponPrice;

    public boolean isNew;

    public long startTime;

    public long endTime;

    public String extraInfo;

    public Merchandise() {

    }

    /**
     * Read order must match writeToParcel exactly. For example, title comes after zkRate and
     * userType after isNew. A mismatch shifts every later field.
     */
    protected Merchandise(Parcel in) {
        id = in.readLong();
        numIid = in.readLong();
        pictUrl = in.readString();
        reservePrice = in.readFloat();
        zkFinalPrice = in.readFloat();
        itemUrl = in.readString();
        volume = in.readFloat();
        zkRate = in.readFloat();
        title = in.readString();
        detailTitle = in.readString();
        detailInsertTime = in.readString();
        detailUpdateTime = in.readString();
        detailValid = in.readByte() != 0;
        couponId = in.readString();
        couponValid = in.readByte() != 0;
        couponPrice = in.readFloat();
        isNew = in.readByte() != 0;
        userType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        extraInfo = in.readString();
    }

    public static final Creator<Merchandise> CREATOR = new Creator<Merchandise>() {
        @Override
        public Merchandise createFromParcel(Parcel in) {
            return new Merchandise(in);
        }

        @Override
        public Merchandise[] newArray(int size) {
            return new Merchandise[size];
        }
    };

    public static Merchandise fromJson(JSONObject jsonObject) throws JSONException {
        Merchandise merchandise = new Merchandise();
        merchandise.id = jsonObject.getLong("id");
        merchandise.numIid = jsonObject.getLong("num_iid");
        merchandise.title = jsonObject.getString("title");
        merchandise.pictUrl = jsonObject.getString("pict_url");
        // Prices arrive as doubles and are narrowed to float, which keeps about seven significant
        // digits.
        merchandise.reservePrice = (float) jsonObject.getDouble("reserve_price");
        merchandise.zkFinalPrice = (float) jsonObject.getDouble("zk_final_price");
        merchandise.userType = jsonObject.getInt("user_type");
        merchandise.itemUrl = jsonObject.getString("item_url");
        // volume is read as an int, so a fractional value is truncated, then widened to float.
        merchandise.volume = jsonObject.getInt("volume");
        merchandise.zkRate = (float) jsonObject.getDouble("d_zk_rate");
        merchandise.detailTitle = jsonObject.getString("d_title");
        merchandise.detailInsertTime = jsonObject.getString("d_insert_time");
        merchandise.detailUpdateTime = jsonObject.getString("d_update_time");
        // 1 maps to true and any other integer to false. coupon_valid below follows the same rule.
        merchandise.detailValid = jsonObject.getInt("d_valid") == 1;
        merchandise.couponId = jsonObject.getString("coupon_id");
        merchandise.couponValid = jsonObject.getInt("coupon_valid") == 1;
        merchandise.couponPrice = (float) jsonObject.getDouble("coupon_price");

        // An absent or null "new" leaves isNew false.
        if (!jsonObject.isNull("new")) {
            merchandise.isNew = jsonObject.getInt("new") == 1;
        }

        return merchandise;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(numIid);
        dest.writeString(pictUrl);
        dest.writeFloat(reservePrice);
        dest.writeFloat(zkFinalPrice);
        dest.writeString(itemUrl);
        dest.writeFloat(volume);
        dest.writeFloat(zkRate);
        dest.writeString(title);
        dest.writeString(detailTitle);
        dest.writeString(detailInsertTime);
        dest.writeString(detailUpdateTime);
        // Booleans are written as single bytes, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte((byte) (detailValid ? 1 : 0));
        dest.writeString(couponId);
        dest.writeByte((byte) (couponValid ? 1 : 0));
        dest.writeFloat(couponPrice);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeInt(userType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(extraInfo);
    }
}
