// Stand-in for the Sina Weibo SDK's IWeiboShareAPI: the share handle the app creates and keeps; it
// calls nothing on it.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
}
