/*
 * Binds the thumbnail and the title of a child-category item holder when built, and nulls both on
 * unbind. Both lookups throw if the id is missing or the view has the wrong type.
 */
package com.brilazo.daguzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;

public class ClassChidAdapter$MyViewHold_ViewBinding implements Unbinder {
    private ClassChidAdapter.MyViewHold target;

    public ClassChidAdapter$MyViewHold_ViewBinding(ClassChidAdapter.MyViewHold target, View source) {
        this.target = target;

        target.thumbView = Utils.findRequiredViewAsType(source, R.id.img_thumb, "field 'thumbView'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleView'", TextView.class);
    }

    @Override
    public void unbind() {
        ClassChidAdapter.MyViewHold target = this.target;
        // A second unbind throws here, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.thumbView = null;
        target.titleView = null;

        this.target = null;
    }
}
