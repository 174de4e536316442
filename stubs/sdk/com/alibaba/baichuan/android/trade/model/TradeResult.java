// Stand-in for the Alibaba Baichuan trade SDK's TradeResult: what a finished trade reports. The
// stand-in never completes a trade, so nothing builds one.
package com.alibaba.baichuan.android.trade.model;

import java.util.ArrayList;
import java.util.List;

public class TradeResult {
    public enum ResultType {
        TYPECART,
        TYPEPAY
    }

    public static class PayResult {
        public List<String> paySuccessOrders = new ArrayList<>();
        public List<String> payFailedOrders = new ArrayList<>();
    }

    public ResultType resultType;
    public PayResult payResult = new PayResult();
}
