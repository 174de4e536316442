// Stand-in for the Alibaba auth SDK's MemberSDK: only its debug switch, which changes nothing here.
package com.ali.auth.third.core;

public class MemberSDK {
    private MemberSDK() {
    }

    public static void turnOnDebug() {
    }
}
