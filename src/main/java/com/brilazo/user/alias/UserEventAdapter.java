/*
 * Gives every UserEventListener callback an empty body, so a subclass can override only the events
 * it cares about before being registered with UserEventDispatcher.
 */
package com.brilazo.user.alias;

import com.brilazo.user.account.UserInfo2;

/***********************************************************
 * directions  登录状态改变事件适配器
 **********************************************************/
public class UserEventAdapter implements UserEventListener{
    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onTokenChanged(String newToken) {

    }

    @Override
    public void onAvatarChanged(String newAvatar) {

    }

    @Override
    public void onNicknameChanged(String newNickname) {

    }

    @Override
    public void onPhoneChanged(String newPhone) {

    }

    @Override
    public void onEmailChanged(String newEmail) {

    }

    @Override
    public void onAddressChanged(String newAddress) {

    }

    @Override
    public void onSignatureChanged(String newSignature) {

    }

    /**
     * Also empty, so a subclass receives the whole UserInfo2 object only by overriding this
     * method.
     */
    @Override
    public void onUserInfoChanged(UserInfo2 newUserInfo) {

    }
}
