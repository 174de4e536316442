/*
 * Binds the title and time views of a message item holder when built, and nulls both on unbind.
 * Each lookup throws if its id is missing or the view is not a TextView.
 */
package com.brilazo.daguzhe.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;

public class MessaggAdaper$ViewHolder_ViewBinding implements Unbinder {
    private MessaggAdaper.ViewHolder target;

    public MessaggAdaper$ViewHolder_ViewBinding(MessaggAdaper.ViewHolder target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.tv_display_time, "field 'timeView'", TextView.class);
    }

    @Override
    public void unbind() {
        MessaggAdaper.ViewHolder target = this.target;
        // A second unbind throws here, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleView = null;
        target.timeView = null;

        this.target = null;
    }
}
