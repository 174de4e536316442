/*
 * Binds four views of the settings screen into the activity's fields when built, and nulls them
 * again on unbind, which may run only once per binding.
 */
package com.brilazo.daguzhe.activitys;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // Each lookup throws if source has no view with that id or the view is not of the given
        // class; the quoted text names the field in that error.
        target.mNotifySwitch = Utils.findRequiredViewAsType(source, R.id.switch_notify, "field 'mNotifySwitch'", SwitchCompat.class);
        target.mDisplayCacheView = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'mDisplayCacheView'", TextView.class);
        target.mAppVersionView = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mAppVersionView'", TextView.class);
        target.mLoginOutTaobaoView = Utils.findRequiredViewAsType(source, R.id.tv_logout_taobao, "field 'mLoginOutTaobaoView'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second unbind throws here, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mNotifySwitch = null;
        target.mDisplayCacheView = null;
        target.mAppVersionView = null;
        target.mLoginOutTaobaoView = null;

        this.target = null;
    }
}
