/*
 * A category parsed from server JSON and carried as a Parcelable. The Parcel constructor reads id,
 * title, category and webPath in the same order writeToParcel writes them.
 */
package com.brilazo.daguzhe.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
    public long id;
    public String title;
    public String category;
    public String webPath;

    public Category() {

    }

    protected Category(Parcel in) {
        id = in.readLong();
        title = in.readString();
        category = in.readString();
        webPath = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public static Category fromJson(JSONObject jsonObject) throws JSONException {
        Category category = new Category();
        category.id = jsonObject.getLong("id");
        category.title = jsonObject.getString("title");
        category.webPath = jsonObject.getString("web_path");

        // Takes "category" when it is present and not null, otherwise "ic_path". If both are
        // absent or null, the field stays null. Example: {"category":null,"ic_path":"a"} gives
        // "a".
        if (!jsonObject.isNull("category")) {
            category.category = jsonObject.getString("category");
        } else if (!jsonObject.isNull("ic_path")) {
            category.category = jsonObject.getString("ic_path");
        }

        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(webPath);
    }
}
