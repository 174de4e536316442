/*
 * Serves as the base for screens that host an HTML5WebView. The web view is built in code and
 * added to the bound frame_web_content container, and its load progress goes to a ProgressBar in a
 * custom action bar layout. Subclasses can use the protected webView and progressBar once
 * super.onPostCreate has returned.
 */
package com.brilazo.daguzhe.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.view.HTML5WebView;
import com.brilazo.user.activity.BaseActivity;

/**
 * 公共的web页面的基类
 */
public class BaseWebActivity extends BaseActivity {

  @BindView(R.id.frame_web_content)
  FrameLayout mFramenContetnt;

  protected HTML5WebView webView;
  protected ProgressBar progressBar;

  /**
   * Needs mFramenContetnt to be bound first, so it runs only after ButterKnife.bind in
   * onPostCreate.
   */
  private void initWebView() {
    webView = new HTML5WebView(this);
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    mFramenContetnt.addView(webView, params);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // 在 onCreate 中就结束的页面不会创建 webView
    if (webView != null) {
      // Loading a blank page and then stopping clears the current page before the view is detached
      // from its container.
      webView.loadUrl("about:blank");
      webView.stopLoading();
      webView.removeAllViews();
      mFramenContetnt.removeView(webView);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    // The custom layout must be set before super.onPostCreate, so the action bar custom view that
    // holds R.id.progress exists when it is looked up below.
    setCustomLayout(R.layout.actionbar_command_with_progress_layout);
    super.onPostCreate(savedInstanceState);
    ButterKnife.bind(this);
    initWebView();
    View actionBarLayout = getSupportActionBar().getCustomView();
    progressBar = (ProgressBar) actionBarLayout.findViewById(R.id.progress);
    webView.setProgressBar(progressBar);
  }


}
