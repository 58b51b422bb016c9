// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which can't be had from a registry here: billing
// is not rebuilt, so every payment answers as cancelled by the user (resultStatus "6001") and nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    static final String STATUS_CANCELLED = "6001";

    private static String sNextResultStatus;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
        mActivity = activity;
    }

    /**
     * Answers at once with the keys resultStatus, result and memo. No payment is made: resultStatus is
     * "6001" unless a test chose the status of this one call.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeNextResultStatus();
        if (status == null) {
            status = STATUS_CANCELLED;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // result stays empty even when a test sets a success status, whereas the real SDK returns
        // the payment's signed response there on success.
        result.put("result", "");
        result.put("memo", STATUS_CANCELLED.equals(status)
                ? "Payment is not available in this build of " + mActivity.getPackageName()
                + "; the order was not paid."
                : "Result status set by a test.");
        return result;
    }

    /** Test hook, never called by the app: the next payV2 call (only that one) answers with this status. */
    public static synchronized void setNextResultStatusForTest(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeNextResultStatus() {
        String status = sNextResultStatus;
        sNextResultStatus = null;
        return status;
    }
}
