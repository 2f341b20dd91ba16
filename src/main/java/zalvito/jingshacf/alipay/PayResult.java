/*
 * Wraps the result map from the Alipay SDK and keeps only resultStatus, null when absent.
 */
package zalvito.jingshacf.alipay;

import java.util.Map;

//支付宝SDK返回的支付结果
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
