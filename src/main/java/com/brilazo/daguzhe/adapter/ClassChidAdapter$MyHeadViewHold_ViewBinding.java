/*
 * Binds the header holder's "look all" view and its arrow image when built, and nulls both on
 * unbind, which may run only once.
 */
package com.brilazo.daguzhe.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;

public class ClassChidAdapter$MyHeadViewHold_ViewBinding implements Unbinder {
    private ClassChidAdapter.MyHeadViewHold target;

    public ClassChidAdapter$MyHeadViewHold_ViewBinding(ClassChidAdapter.MyHeadViewHold target, View source) {
        this.target = target;

        // The "look all" view is bound as a plain View, so no type check is made; the arrow must
        // be an ImageView or the lookup throws.
        target.lookAllView = Utils.findRequiredView(source, R.id.lin_look_all, "field 'lookAllView'");
        target.rightView = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'rightView'", ImageView.class);
    }

    @Override
    public void unbind() {
        ClassChidAdapter.MyHeadViewHold target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.lookAllView = null;
        target.rightView = null;

        this.target = null;
    }
}
