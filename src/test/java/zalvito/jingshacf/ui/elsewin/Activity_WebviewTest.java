/*
 * Robolectric tests of the in-app web page screen. They cover loading a URL with user parameters
 * filled in, the title, refresh and back buttons, the routing of clicked links by fragment marker
 * and scheme, back-key history, new intents and an added Referer header, photo upload through the
 * file chooser, and payment flows through the mock server. The last test checks OrderInfoUtil2_0's
 * signature with the standard Java signature API and a fresh RSA key pair.
 */
package zalvito.jingshacf.ui.elsewin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.Map;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import zalvito.jingshacf.AppTest;
import zalvito.jingshacf.R;
import zalvito.jingshacf.alipay.OrderInfoUtil2_0;
import zalvito.jingshacf.cs.myConfige;
import zalvito.jingshacf.cs.mySP;

@RunWith(RobolectricTestRunner.class)
public class Activity_WebviewTest extends AppTest {

    private static String title(Activity activity) {
        // The navigation bar title as the screen set it.
        return ((TextView) activity.findViewById(R.id.NavBar_title_TextView)).getText().toString();
    }

    // Hands url to the page's WebViewClient as a clicked link; true when the app took it over.
    private static boolean click(Activity activity, String url) {
        // The page's own X5 view is passed, as the web view would pass itself.
        return x5(activity).getWebViewClient().shouldOverrideUrlLoading(x5(activity), url);
    }

    private static void pressBack(Activity activity) {
        // Down and up together make one full press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensThePageUnderItsTitle() {
        mySP.Prs_Set_String(app, "User_UserID", "13800000000");
        // A token with a space shows the encoding: "T 1" becomes T%201 in the loaded URL.
        mySP.Prs_Set_String(app, "User_login_token", "T 1");
        Activity_Webview activity = open("http://localhost/order.js?list=mall&[-UrlParam-]", "商城订单").get();
        String filled = "http://localhost/order.js?list=mall&userid=13800000000&login_token=T%201";
        assertEquals(filled, page(activity).getLastLoadedUrl());
        // Until the page finishes, the title is the one passed in the intent.
        assertEquals("商城订单", title(activity));
        WebView x5 = x5(activity);
        // Once the page finishes, the title switches to the page's own title.
        x5.getWebViewClient().onPageFinished(x5, filled);
        assertEquals(x5.getTitle(), title(activity));

        // Refresh shows a toast, swaps in a new web view, leaves one child in the frame and
        // reloads the same filled URL.
        activity.findViewById(R.id.NavBar_right_Button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("刷新", ShadowToast.getTextOfLatestToast());
        assertNotSame(x5, x5(activity));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.webView1)).getChildCount());
        assertEquals(filled, page(activity).getLastLoadedUrl());
        // The left button closes the screen.
        activity.findViewById(R.id.NavBar_left_Button).performClick();
        assertTrue(activity.isFinishing());

        // With an empty URL the refresh button is GONE.
        Activity_Webview empty = open("", "空白").get();
        assertEquals(View.GONE, empty.findViewById(R.id.NavBar_right_Button).getVisibility());
    }

    @Test
    public void linksAreRouted() {
        Activity_Webview activity = open("http://localhost/index.html", "首页").get();
        // A #newwin_notoolbar link opens a new page screen with the whole link as its url.
        assertTrue(click(activity, "http://localhost/a.html#newwin_notoolbar"));
        assertEquals("http://localhost/a.html#newwin_notoolbar", next().getStringExtra("url"));
        // Outside http links also open a new page screen and are taken over.
        assertTrue(click(activity, "https://example.com/news"));
        Intent browser = next();
        assertEquals(Activity_Webview.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.com/news", browser.getStringExtra("url"));
        // A #selfwin link is left to the web view, hence false.
        assertFalse(click(activity, "http://localhost/b.html#selfwin"));
        // The text between #iscmd_start and #iscmd_end runs as a command; this https one opens a
        // page screen.
        assertTrue(click(activity, "http://localhost/c.html#iscmd_starthttps://example.com/cmd#iscmd_end"));
        assertEquals("https://example.com/cmd", next().getStringExtra("url"));
        // A custom-scheme shopping link whose package is missing is taken over but starts nothing.
        assertTrue(click(activity, "pinduoduo://com.xunmeng.pinduoduo/goods.html"));
        assertNull(next());
        // Other schemes go to the system as a view intent.
        assertTrue(click(activity, "weixin://dl/scan"));
        assertEquals("weixin://dl/scan", next().getDataString());
        // When nothing resolves the link, the failed start shows a toast and the page stays open.
        shadowOf(app).checkActivities(true);
        assertTrue(click(activity, "weixin://dl/scan"));
        shadowOf(app).checkActivities(false);
        assertFalse(activity.isFinishing());

        // Installing the package named in the link changes how that link is routed.
        PackageInfo pdd = new PackageInfo();
        pdd.packageName = "com.xunmeng.pinduoduo";
        shadowOf(app.getPackageManager()).installPackage(pdd);
        // Each of these closes the page; all but #finish also hand the link to the system.
        String[] closing = {"http://localhost/d.html#finish", "https://item.taobao.com/item.htm?id=1",
                "https://mobile.yangkeduo.com/goods.html?id=3", "pinduoduo://com.xunmeng.pinduoduo/goods.html"};
        for (String url : closing) {
            Activity_Webview page = open("http://localhost/index.html", "首页").get();
            assertTrue(click(page, url));
            assertTrue(url, page.isFinishing());
            if (!url.endsWith("#finish")) {
                assertEquals(url, next().getDataString());
            }
        }
    }

    @Test
    public void backKeyNewIntentAndReferer() {
        ActivityController<Activity_Webview> controller = open("http://localhost/one.html", "");
        Activity_Webview activity = controller.get();
        // The shadow is kept so its counters can be read after the key presses.
        ShadowWebView history = page(activity);
        history.pushEntryToHistory("http://localhost/one.html");
        history.pushEntryToHistory("http://localhost/two.html");
        // With earlier pages in history, back goes back in the page instead of closing.
        pressBack(activity);
        assertEquals(1, history.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With nothing left to go back to, back closes the screen.
        pressBack(activity);
        assertTrue(activity.isFinishing());

        // A new intent's data URL is loaded in the existing web view.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/three.html")));
        assertEquals("http://localhost/three.html", history.getLastLoadedUrl());
        Activity_Webview car = open("https://open.chediandian.com/store", "").get();
        assertEquals("https://open.chediandian.com/store", page(car).getLastLoadedUrl());
        assertEquals("https://open.chediandian.com", page(car).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void fileInputPicksAPhoto() {
        Activity_Webview activity = open("http://localhost/upload.html", "上传").get();
        // The array lets the lambda record the result; it starts at Uri.EMPTY so a null result can
        // be seen.
        Uri[] received = {Uri.EMPTY};
        ValueCallback<Uri> callback = uri -> received[0] = uri;
        // Choosing a file starts the photo picker for a result.
        x5(activity).getWebChromeClient().openFileChooser(callback, "image/*", "");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhotoPickerActivity pickerScreen = Robolectric.buildActivity(PhotoPickerActivity.class, picker).setup().get();
        // The picker in turn asks the system for content.
        Intent system = shadowOf(pickerScreen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        shadowOf(pickerScreen).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/7")));
        // The picker's result goes back to the page screen, which hands the picked URI to the
        // callback.
        shadowOf(activity).receiveResult(picker, shadowOf(pickerScreen).getResultCode(), shadowOf(pickerScreen).getResultIntent());
        assertEquals(Uri.parse("content://images/7"), received[0]);

        // A cancelled pick hands null to the callback.
        x5(activity).getWebChromeClient().openFileChooser(callback, "", "");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    private void signedIn() {
        mySP.Prs_Set_String(app, "User_UserID", "13800000000");
        mySP.Prs_Set_String(app, "User_login_token", "T1");
    }

    private ActivityController<Activity_Webview> pay(String way, String order) {
        // A creat_order page with pay_way and orderid makes the screen start that payment.
        return open(myConfige.APP_APIServerHost + "creat_order.aspx?pay_way=" + way + "&orderid=" + order, "支付");
    }

    @Test
    public void alipayReachesPayTaskAndItsFailureDialogClosesTheScreen() throws Exception {
        signedIn();
        // The reply to the Alipay request: order id, amount, title and phone.
        answer("{\"OrderID\":\"A1001\",\"Pay_Money_zhifu\":\"0.01\",\"Pay_Title\":\"商品\",\"PayToPhone\":\"138\"}");
        Activity_Webview activity = pay("zfb", "A1001").get();
        // The payment ends in the failure dialog under the test runtime.
        until(() -> dialogText().equals("支付失败 请返回重试"));
        // The payment request posts the signed-in user and the order id.
        assertEquals("userid=13800000000&login_token=T1&orderid=A1001", server.takeRequest().getBody().readUtf8());
        // The order id is kept under the Alipay key before paying.
        assertEquals("A1001", mySP.Prs_Get_String(app, "pay_order_zfb_last_id", ""));
        // Confirming the failure closes the screen.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidAnswerOffersTheOrderList() {
        signedIn();
        // what 1 with resultStatus 9000 is the paid answer for the handler.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = Collections.singletonMap("resultStatus", "9000");
        // The handler is driven directly, without the payment SDK.
        new PayResultHandler(open("http://localhost/shop.html", "").get()).handleMessage(msg);
        assertEquals("支付成功 请查看订单", dialogText());
        // Confirming opens the order list page with the user's parameters filled in.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent orders = next();
        assertEquals("商城订单", orders.getStringExtra("title"));
        // Starting that screen from the intent shows the URL it loads.
        Activity_Webview list = Robolectric.buildActivity(Activity_Webview.class, orders).setup().get();
        assertEquals(myConfige.APP_APIServerHost + "dlist_js/app_zzyg/page_list_mall_order.js?list_name=mallorder"
                + "&userid=13800000000&login_token=T1", page(list).getLastLoadedUrl());
    }

    @Test
    public void weChatPayWithoutTheWeChatApp() throws Exception {
        signedIn();
        // An answer with a prepay id; without the WeChat app a toast follows.
        answer("{\"prepayid\":\"wx1\"}");
        ActivityController<Activity_Webview> controller = pay("wx", "A1001");
        until(() -> "您尚未安装微信客户端或微信客户端版本太低".equals(ShadowToast.getTextOfLatestToast()));
        // The order id is kept under the WeChat key.
        assertEquals("A1001", mySP.Prs_Get_String(app, "pay_order_wx_last_id", ""));
        // Pausing the screen closes it.
        controller.pause();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void alipaySignVerifiesWithTheKeyPair() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Java encodes an RSA private key as PKCS#8, so its Base64 is what getSign expects.
        String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
        for (boolean rsa2 : new boolean[]{true, false}) {
            Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("2021", rsa2, "A1001", "0.01", "商品", "138");
            Signature verify = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            verify.initVerify(keys.getPublic());
            // The signed text is every field sorted by key with raw values, the same text getSign
            // builds with its TreeMap.
            verify.update(("app_id=2021&biz_content=" + params.get("biz_content") + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=" + (rsa2 ? "RSA2" : "RSA") + "&timestamp=" + params.get("timestamp") + "&version=1.0").getBytes("UTF-8"));
            String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
            // substring(5) drops "sign=", then the URL encoding and Base64 are undone before
            // verifying.
            assertTrue(verify.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));
        }
        // A key string that does not decode to a PKCS#8 key gives just "sign=".
        assertEquals("sign=", OrderInfoUtil2_0.getSign(Collections.singletonMap("a", "b"), "YOUR_ALIPAY_RSA2_PRIVATE_KEY", true));
    }
}
