/*
 * Keeps one shared list of UserEventListener objects and passes each user-account event on to
 * them. Callers get the single instance through getInstance and register with addListener. Each
 * notify method then calls the matching callback on every registered listener, in the order they
 * were added, on the calling thread.
 */
package com.brilazo.user.alias;

import com.brilazo.user.account.UserInfo2;

import java.util.ArrayList;
import java.util.List;

/***********************************************************
 * directions 用户登录状态改变分发器
 **********************************************************/

public class UserEventDispatcher {
    /**
     * Created on the first getInstance call and never replaced, so every caller works with the
     * same listener list.
     */
    private static UserEventDispatcher instance;
    /**
     * Duplicates are allowed. A listener added twice is called twice for each event until it has
     * been removed twice.
     */
    private List<UserEventListener> listeners = new ArrayList<>();

    public static UserEventDispatcher getInstance(){
        if(null == instance){
            instance = new UserEventDispatcher();
        }
        return instance;
    }

    public void addListener(UserEventListener listener){
        listeners.add(listener);
    }

    public void removeListener(UserEventListener listener){
        // Removes only the first matching entry. A listener that was never added is ignored.
        listeners.remove(listener);
    }

    public void notifyTokenChanged(String newToken){
        // Each notify loop walks the list with its iterator. A callback that adds or removes a
        // listener during the loop makes ArrayList throw ConcurrentModificationException.
        for(UserEventListener listener : listeners){
            listener.onTokenChanged(newToken);
        }
    }
    public void notifyAvatarChanged(String newAvatar){
        for(UserEventListener listener : listeners){
            listener.onAvatarChanged(newAvatar);
        }
    }
    public void notifyLogin(){
        for(UserEventListener listener : listeners){
            listener.onLogin();
        }
    }

    public void notifyEmailChanged(String email){
        for(UserEventListener listener : listeners){
            listener.onEmailChanged(email);
        }
    }

    public void notifyAddressChanged(String newAddress){
        for(UserEventListener listener : listeners){
            listener.onAddressChanged(newAddress);
        }
    }

    public void notifySignatureChanged(String newSignature){
        for(UserEventListener listener : listeners){
            listener.onSignatureChanged(newSignature);
        }
    }

    public void notifyLogout(){
        for(UserEventListener listener : listeners){
            listener.onLogout();
        }
    }

    public void notifyNicknameChanged(String newNickname){
        for(UserEventListener listener : listeners){
            listener.onNicknameChanged(newNickname);
        }
    }

    public void notifyPhoneChanged(String newPhone){
        for(UserEventListener listener : listeners){
            listener.onPhoneChanged(newPhone);
        }
    }

    public void notifyUserInfoChanged(UserInfo2 newUserInfo){
        for(UserEventListener listener : listeners){
            listener.onUserInfoChanged(newUserInfo);
        }
    }

}
