/*
 * Shows the about screen: the version name, formatted into the msg_version string resource,
 * followed by a build label. The text is filled in onPostCreate, after the base class has set up
 * its views; the title is set before that super call.
 */
package com.brilazo.daguzhe.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.user.activity.BaseActivity;

public class AboutActivity extends BaseActivity {

    /**
     * Launches this screen from any Context; it needs no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AboutActivity.class);
        context.startActivity(intent);
    }

    private ImageView qrCodeView;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(R.string.msg_about);
        super.onPostCreate(savedInstanceState);
        qrCodeView = (ImageView) findViewById(R.id.img_qrcode);
        versionText = (TextView) findViewById(R.id.tv_app_version);
        // version is the format argument for msg_version below.
        String version = AppUtils.getVersionName(context);

        // Any exception while reading the manifest meta-data, or no BUILD_TIME entry, leaves this
        // empty, so the fixed label below is used.
        String builder = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data at all, metaData is null and the resulting
            // exception is caught below. A found value gets a leading space so it reads as a
            // separate word after the formatted version.
            if (appInfo != null && appInfo.metaData.getString("BUILD_TIME") != null) {
                builder = " " + appInfo.metaData.getString("BUILD_TIME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isEmpty covers both the exception case and the missing-key case, since builder changes
        // only when a value was found.
        if (TextUtils.isEmpty(builder)) {
            builder = " Build170901";
        }


        String desc = context.getResources().getString(R.string.msg_version);

        // String.format fills the resource's placeholder with version. builder is appended after
        // formatting, so it sits outside the resource text.
        versionText.setText(String.format(desc, version) + builder);

    }

}
