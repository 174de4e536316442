/*
 * Declares the callbacks UserEventDispatcher fires on login, on logout, and when the token, a
 * single profile field or the whole UserInfo2 record changes. Each argument carries the new value.
 */
package com.brilazo.user.alias;

import com.brilazo.user.account.UserInfo2;

/***********************************************************
 * directions  登录状态改变接口
 **********************************************************/
public interface UserEventListener {
    /**
     *登录成功时会调用
     */
    void onLogin();

    /**
     * 注销时会调用
     */
    void onLogout();

    void onTokenChanged(String newToken);

    void onAvatarChanged(String newAvatar);

    void onNicknameChanged(String newNickname);

    void onPhoneChanged(String newPhone);

    void onEmailChanged(String newEmail);

    void onAddressChanged(String newAddress);

    void onSignatureChanged(String newSignature);

    void onUserInfoChanged(UserInfo2 newUserInfo);
}
