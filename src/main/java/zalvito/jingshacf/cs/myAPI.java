/*
 * Builds OkHttp requests for the app's server pages, each URL being APP_APIServerHost plus a page
 * name; only the settings request is a GET. The two payment requests post the stored user id and
 * login token with the order id, read from preferences when the request is built.
 */
package zalvito.jingshacf.cs;

import android.content.Context;

import okhttp3.FormBody;
import okhttp3.Request;

public class myAPI {

    //登录，返回 {"code":0,"login_token":"…"} 或 {"code":N,"tips":"…"}
    public static Request APP_Login(Context context, String phone, String pwd) {
        return Post("app_login.aspx", new FormBody.Builder().add("phone", phone).add("pwd", pwd));
    }

    //APP设置，返回一个JSON对象
    public static Request APP_GetSetting(Context context) {
        return new Request.Builder().url(myConfige.APP_APIServerHost + "app_setting.aspx").build();
    }

    //微信支付参数
    public static Request APP_GetWXpayJson(Context context, String order_id) {
        return Post("pay_wx.aspx", User_Form(context).add("orderid", order_id));
    }

    //支付宝支付参数
    public static Request APP_GetZFBpayJson(Context context, String order_id) {
        return Post("pay_zfb.aspx", User_Form(context).add("orderid", order_id));
    }

    /**
     * Missing preferences give empty strings, so the fields are still sent, just empty.
     */
    private static FormBody.Builder User_Form(Context context) {
        return new FormBody.Builder()
                .add("userid", mySP.Prs_Get_String(context, "User_UserID", ""))
                .add("login_token", mySP.Prs_Get_String(context, "User_login_token", ""));
    }

    private static Request Post(String page, FormBody.Builder form) {
        return new Request.Builder().url(myConfige.APP_APIServerHost + page).post(form.build()).build();
    }
}
