/*
 * Binds the title and arrow views of a service item holder when built, and nulls both on unbind.
 * Each lookup throws if its id is missing or the view is not of the expected class.
 */
package com.brilazo.daguzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;

public class ServiceAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ServiceAdapter.ViewHolder target;

    public ServiceAdapter$ViewHolder_ViewBinding(ServiceAdapter.ViewHolder target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleView'", TextView.class);
        target.rightView = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'rightView'", ImageView.class);
    }

    @Override
    public void unbind() {
        ServiceAdapter.ViewHolder target = this.target;
        // A second unbind throws here, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleView = null;
        target.rightView = null;

        this.target = null;
    }
}
