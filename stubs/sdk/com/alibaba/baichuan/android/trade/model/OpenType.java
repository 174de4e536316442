// Stand-in for the Alibaba Baichuan trade SDK's OpenType: how a trade page is to be opened.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto,
    Native
}
