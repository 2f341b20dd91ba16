// Stand-in for the Alipay SDK's PayTask (the SDK is not served, and a payment service is not rebuilt).
// It pays nothing: every order answers unpaid (resultStatus 6001, not 9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        return result;
    }
}
