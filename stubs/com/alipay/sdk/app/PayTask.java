// Stand-in for the Alipay SDK's PayTask (not served by any registry): a billing stand-in. payV2
// answers unpaid (resultStatus 6001, user cancelled); only a test's own call to setAnswer makes
// it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String answerStatus = "6001";
    private static String answerMemo = "用户取消";

    public PayTask(Activity activity) {
    }

    /** Only for tests: the resultStatus and memo every later payment answers with. */
    public static void setAnswer(String resultStatus, String memo) {
        answerStatus = resultStatus;
        answerMemo = memo;
    }

    /** 支付订单，返回 resultStatus、result、memo */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerStatus);
        result.put("result", "");
        result.put("memo", answerMemo);
        return result;
    }
}
