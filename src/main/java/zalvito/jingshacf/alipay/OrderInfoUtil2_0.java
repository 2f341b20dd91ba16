/*
 * Builds the parameter map for an Alipay app payment and turns it into the two parts of the order
 * string. buildOrderParamMap wraps the business fields as JSON in biz_content and adds the fixed
 * request fields and a fresh timestamp. buildOrderParam joins that map with URL-encoded values.
 * getSign signs the same map re-sorted by key with raw values and returns a ready "sign=" pair.
 * Both strings come from one map, so it must not change between the two calls, or the signature
 * will not cover the parameters that are sent.
 */
package zalvito.jingshacf.alipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

//支付宝APP支付的订单参数和签名
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildOrderParamMap(String app_id, boolean rsa2, String out_trade_no,
                                                         String total_amount, String subject, String body) {
        // The JSON text made from this map is stored once in params and signed exactly as stored,
        // so the signature covers the field order it has.
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", out_trade_no);
        biz.put("total_amount", total_amount);
        biz.put("subject", subject);
        biz.put("body", body);
        biz.put("product_code", "QUICK_MSECURITY_PAY");

        // A plain HashMap is enough: getSign sorts by key itself, while buildOrderParam keeps
        // whatever order this map happens to iterate in.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", app_id);
        params.put("biz_content", new JSONObject(biz).toString());
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        // rsa2 must match the rsa2 passed to getSign, which picks SHA256withRSA for RSA2 and
        // SHA1withRSA for RSA.
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // A fixed locale keeps the formatted digits independent of the device language; the clock
        // and time zone are the device's own.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    //key=URL编码的value，用&连接
    public static String buildOrderParam(Map<String, String> map) {
        return Join(map, true);
    }

    //对按key排序的 key=value 串签名；私钥读不出时签名为空
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        String sign;
        try {
            // The Base64 key must be a PKCS#8-encoded RSA private key, which is what
            // PKCS8EncodedKeySpec accepts.
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT))));
            // TreeMap orders keys alphabetically, e.g. app_id, biz_content, charset, method,
            // sign_type, timestamp, version; values are signed raw, not URL-encoded.
            signature.update(Join(new TreeMap<>(map), false).getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a non-PKCS#8 key or a missing algorithm, lands here
            // and gives an empty signature.
            sign = "";
        }
        // Base64 output can hold +, / and =, so it is URL-encoded to match the encoded order
        // string it is appended to.
        return "sign=" + Encode(sign);
    }

    /**
     * Joins entries as key=value with & in the map's iteration order; an empty map gives an empty
     * string.
     */
    private static String Join(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(encode ? Encode(entry.getValue()) : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * UTF-8 is a standard charset, so the raw-value fallback is not reached in practice;
     * URLEncoder turns spaces into +.
     */
    private static String Encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
