/*
 * Binds BaseWebActivity's web container field from a view tree and nulls it on unbind; each
 * instance can unbind only once.
 */
package com.brilazo.daguzhe.activitys;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;

public class BaseWebActivity_ViewBinding implements Unbinder {
  private BaseWebActivity target;

  public BaseWebActivity_ViewBinding(BaseWebActivity target, View source) {
    this.target = target;

    // Throws if the view tree lacks frame_web_content or that view is not a FrameLayout.
    target.mFramenContetnt = Utils.findRequiredViewAsType(source, R.id.frame_web_content, "field 'mFramenContetnt'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BaseWebActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFramenContetnt = null;
  }
}
