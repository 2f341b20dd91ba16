/*
 * Hosts a web page in an X5 web view and starts in-app payments. onCreate reads the "url" and
 * "title" extras, rewrites the URL through myDo.FM_WeexURL_FM_URL and sets up the nav bar. An
 * order URL carrying pay_way skips the web view and goes to GoPay; otherwise init builds a fresh
 * web view and loads the page, and every link click is routed by WebView_shouldOverrideUrlLoading
 * to other screens or apps. GoPay fetches payment parameters with OkHttp, then either GoPay_WX
 * sends a WeChat request, or Go_ZFB runs an Alipay task on a background thread whose result
 * reaches PayResultHandler through mHandler. Older file chooser callbacks wait in mUploadMessage
 * until onActivityResult answers them.
 */
package zalvito.jingshacf.ui.elsewin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alipay.sdk.app.PayTask;
import com.maning.mndialoglibrary.MProgressDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

import zalvito.jingshacf.R;
import zalvito.jingshacf.alipay.OrderInfoUtil2_0;
import zalvito.jingshacf.cs.myAPI;
import zalvito.jingshacf.cs.myConfige;
import zalvito.jingshacf.cs.myDo;
import zalvito.jingshacf.cs.myNavBar;
import zalvito.jingshacf.cs.myPC;
import zalvito.jingshacf.cs.mySP;
import zalvito.jingshacf.ocx.myAlertBox;
import zalvito.jingshacf.utils.X5WebView;

public class Activity_Webview extends AppCompatActivity {

    String Log_name = "Activity_Webview";
    String web_home_url = "";
    String view_title = "";
    /**
     * Set only on the "wx" pay path, so the activity finishes at its next onPause, for example
     * when the WeChat client comes to the front.
     */
    boolean pauseneedfinish = false;
    Context context;

    private Unbinder unbinder;

    //x5内核 web view
    private X5WebView mWebView;

    //android web view 回调
    public ValueCallback<Uri> mUploadMessage;

    /**
     * 微信付款
     */
    private IWXAPI iwxapi;
    private PayReq req;

    /**
     * Receives the Alipay result that the pay thread in Go_ZFB posts with what=1, and handles it
     * on the Looper of the thread that constructed this activity.
     */
    private Handler mHandler = new PayResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Build.VERSION.SDK is the API level as a string; if parsing fails the empty catch
            // swallows it and the window keeps its default acceleration.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        setContentView(R.layout.activity__webview);
        unbinder = ButterKnife.bind(this);
        context = this;
        // The app name is only the starting title; the next lines replace it with whatever the
        // "title" extra returns, and getStringExtra gives null for an absent extra.
        view_title = context.getString(R.string.app_name);
        Intent webv_index_intent = getIntent();
        web_home_url = webv_index_intent.getStringExtra("url");
        view_title = webv_index_intent.getStringExtra("title");

        Log.i(Log_name, "" + web_home_url);
        // A non-empty URL is rewritten and gets a refresh button on the right of the nav bar; an
        // empty URL gets no right button.
        if (web_home_url.length() > 0) {
            web_home_url = myDo.FM_WeexURL_FM_URL(context, web_home_url);

            Log.i(Log_name, "index url " + web_home_url);
            myNavBar.Navbar_init(getWindow().getDecorView(), true, view_title, true, "ico_goback", true, "ico_shuaxin");
        } else {
            myNavBar.Navbar_init(getWindow().getDecorView(), true, view_title, true, "ico_goback", false, "");
        }

        //下单链接直接进入支付
        if (web_home_url.contains("creat_order.aspx?pay_way=")) {
            // Example: ".../creat_order.aspx?pay_way=zfb&orderid=123" gives pay_way "zfb" and
            // order_id "123"; on this path init is never called, so no web view is created.
            String pay_way = Uri.parse(web_home_url).getQueryParameter("pay_way");
            String order_id = Uri.parse(web_home_url).getQueryParameter("orderid");
            GoPay(pay_way, order_id);
            // The WeChat path hands control to another app, so this screen closes once it is
            // paused.
            if (pay_way.equals("wx")) {
                pauseneedfinish = true;
            }

        } else {
            init();

        }
    }

    /**
     * Closes the screen at once, without walking back through web history as the hardware back key
     * does in onKeyDown.
     */
    public void Navbar_goback(View v) {
        finish();
    }

    /**
     * Refresh rebuilds the whole web view through init rather than reloading, so history is
     * dropped and web_home_url is loaded again.
     */
    public void Navbar_right(View v) {
        myAlertBox.Show_Toast(context, false, false, "刷新");
        init();
    }

    /**
     * Limits the picker to one photo; the choice comes back in onActivityResult under
     * PhotoPicker.REQUEST_CODE.
     */
    private void choosePicture() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start(this, PhotoPicker.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results matter only while a page waits for a file; mUploadMessage is set by the
        // openFileChooser overloads.
        if (mUploadMessage == null) return;
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            // Only the first selected path is used, which matches setPhotoCount(1); the path
            // string is parsed into a Uri.
            Uri uri = Uri.parse(data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS).get(0));
            mUploadMessage.onReceiveValue(uri);
            // Clearing the callback keeps a later result from being delivered to a page that has
            // already been answered.
            mUploadMessage = null;
        } else {
            // If not success,must be send null,If does not Web页面重复选择无响应
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    /**
     * Detaches and destroys any previous web view before making a new one, so a refresh does not
     * stack views inside R.id.webView1; the new view then gets its clients and settings and loads
     * web_home_url.
     */
    private void init() {
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
        mWebView = new X5WebView(this, null);

        ViewGroup viewGroup = findViewById(R.id.webView1);
        viewGroup.addView(mWebView, new FrameLayout.LayoutParams(
                                                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                                                        FrameLayout.LayoutParams.MATCH_PARENT));
        // All link navigation goes to WebView_shouldOverrideUrlLoading; after each load the page
        // title is copied into the nav bar title.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return WebView_shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                ((TextView) findViewById(R.id.NavBar_title_TextView)).setText((webView.getTitle()).toString());
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            View myVideoView;
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;

            //进入全屏视图，这里不做处理
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

            }

            //关闭先前打开的全屏视图，恢复原视图
            @Override
            public void onHideCustomView() {
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }

            //javaalert框处理。
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                view = null;
                return super.onJsAlert(view, url, message, result);
            }

            //javaconfirm框处理。
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {

                return super.onJsConfirm(view, url, message, result);
            }

            //h5文件上传5.0以上
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The Uri[] variant is left to the superclass and does not open the photo picker.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            //h5文件上传。5.0以下
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType, String capture) {
                // Each openFileChooser overload keeps its callback in the activity field so
                // onActivityResult can answer it; a new call replaces any callback still waiting.
                mUploadMessage = valueCallback;
                choosePicture();
            }

            //h5文件上传。5.0以下
            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType) {
                mUploadMessage = valueCallback;
                choosePicture();
            }

            //h5文件上传。5.0以下
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                choosePicture();
            }
        });

        // JavaScript, DOM storage, app cache and geolocation are on; cache, database and
        // geolocation data live in private app directories that getDir creates when needed.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE puts no practical limit on the app cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);


        long time = System.currentTimeMillis();
        // URLs containing this host fragment are loaded with a fixed Referer header; every other
        // URL loads without extra headers.
        if (web_home_url.contains("chediandian")) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "https://open.chediandian.com");
            mWebView.loadUrl(web_home_url, extraHeaders);
        } else {
            mWebView.loadUrl(web_home_url);
        }
        // loadUrl returns before the page is loaded, so this logs only the cost of starting the
        // load.
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - time));
        // createInstance must precede getInstance; sync then flushes the cookie store.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first; with no history left the default handling finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks run in order, so the suffix markers win over host and scheme checks. Returning true
     * stops the web view from loading the URL itself; only "#selfwin" returns false and lets the
     * page load in place.
     */
    public boolean WebView_shouldOverrideUrlLoading(WebView view, String url) {
        // 如果不需要其他对点击链接事件的处理返回true，否则返回false
        Log.i(Log_name, "go url " + url);
        if (url.endsWith("#newwin_notoolbar")) {
            myDo.OpenAPPBrower(context, "", url);
        } else if (url.endsWith("#selfwin")) {
            return false;
        } else if (url.endsWith("#finish")) {
            finish();
        } else if (url.endsWith("#iscmd_end")) {
            String newurl = url.replace("iscmd_start", "☆");
            String[] arr = newurl.split("☆");
            String cmd = arr[1];
            cmd = cmd.replace("#iscmd_end", "");
            myDo.DoCMD(context, cmd, "", "", "", 0, 0, 0, false, false, false);
        } else if (url.startsWith("tbopen") | url.contains(".taobao.com") | url.contains(".tmall.com")) {
            myDo.OpenTBBrower(context, url);
            finish();
        } else if (url.contains(".pinduoduo.com") | url.contains(".yangkeduo.com")) {
            myDo.OpenPDDBrower(context, url);
            finish();
        } else if ((url.split("://")[0]).toLowerCase().endsWith("http") | (url.split("://")[0]).toLowerCase().endsWith("https")) {
            myDo.OpenAPPBrower(context, "", url);
        } else {
            if (url.contains("pinduoduo://")) {

                // This app scheme is opened only when myPC.installPDD reports the package;
                // otherwise the click is dropped and the page stays as it is.
                if (myPC.installPDD(context, "com.xunmeng.pinduoduo")) {
                    Intent pdd_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(pdd_intent);
                    finish();
                } else {
                    return true;
                }
            } else {
                try {
                    // Any other scheme is offered to the system; when no app handles it the
                    // exception is logged and nothing else happens.
                    Intent echoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(echoIntent);
                } catch (ActivityNotFoundException e) {
                    Log.i(Log_name, "ActivityNotFoundException:" + e.getMessage());

                }
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Loads the data URI of a new intent into the current view; it is ignored when no web view
        // exists, as on the direct payment path.
        if (intent == null || mWebView == null || intent.getData() == null) {
            return;
        }
        mWebView.loadUrl(intent.getData().toString());
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity tears down its window.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pauseneedfinish) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics are told about the resume only when myConfige.UM_appkey is non-empty.
        if (myConfige.UM_appkey.length() > 0) {
            MobclickAgent.onResume(this);
        }
    }

    //----------------------------------------------支付------------------------------------------------------------------------------------

    public void GoPay(String pay_way, String order_id) {
        // Only "wx" and "zfb" are handled; any other value does nothing. Both branches show a
        // progress dialog, request the payment parameters for order_id asynchronously, and dismiss
        // the dialog on success and on failure alike.
        if (pay_way.equals("wx")) {
            MProgressDialog.showProgress(context, "正在请求支付订单…");
            // OkHttp callbacks run on a background thread, so GoPay_WX is posted to the UI thread
            // with runOnUiThread.
            new OkHttpClient().newCall(myAPI.APP_GetWXpayJson(context, order_id)).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MProgressDialog.dismissProgress();
                    myAlertBox.Show_Alert(context, "支付失败", "请重试...", "确定");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    MProgressDialog.dismissProgress();
                    String resp = response.body().string();
                    // A reply counts as usable only if its text contains "prepayid"; the order id
                    // is stored under "pay_order_wx_last_id" before WeChat is started.
                    if (resp.contains("prepayid")) {
                        try {
                            mySP.Prs_Set_String(context, "pay_order_wx_last_id", order_id);
                            runOnUiThread(() -> GoPay_WX(resp));
                        } catch (Exception e) {
                            e.printStackTrace();
                            myAlertBox.Show_Alert(context, "支付失败", "请重试...", "确定");
                        }
                    } else {
                        myAlertBox.Show_Alert(context, "支付失败", "请重试...", "确定");
                    }

                }
            });
        } else if (pay_way.equals("zfb")) {
            MProgressDialog.showProgress(context, "正在请求支付订单…");
            new OkHttpClient().newCall(myAPI.APP_GetZFBpayJson(context, order_id)).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MProgressDialog.dismissProgress();
                    myAlertBox.Show_Alert(context, "支付失败", "请重试...", "确定");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    MProgressDialog.dismissProgress();
                    String resp = response.body().string();
                    // The reply must contain "OrderID" and parse as JSON with the id, amount,
                    // title and phone keys; a missing key throws and falls into the failure alert.
                    // Go_ZFB runs on this OkHttp thread but only builds a string and starts its
                    // own thread.
                    if (resp.contains("OrderID")) {
                        try {
                            JSONObject pay_param = new JSONObject(resp);
                            String order_id2 = pay_param.getString("OrderID");
                            String order_price = pay_param.getString("Pay_Money_zhifu");
                            String order_title = pay_param.getString("Pay_Title");
                            String order_phone = pay_param.getString("PayToPhone");
                            Go_ZFB(order_id2, order_price, order_title, order_phone);
                        } catch (Exception e) {
                            e.printStackTrace();
                            myAlertBox.Show_Alert(context, "支付失败", "请重试...", "确定");
                        }
                    } else {
                        myAlertBox.Show_Alert(context, "支付失败", "请重试...", "确定");
                    }
                }
            });

        }
    }

    /**
     * Registers the API, then checks in order that the client's API level supports pay and that
     * the client is installed; only then does it build the PayReq from the server JSON fields and
     * send it.
     */
    private void GoPay_WX(String wx_data_json) {
        iwxapi = WXAPIFactory.createWXAPI(context, null); //初始化微信api
        iwxapi.registerApp("YOUR_WX_APP_ID"); //注册appid
        boolean isPaySupported = iwxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
        if (isPaySupported) {
            try {
                boolean wxisinstall = iwxapi.isWXAppInstalled();
                if (!wxisinstall) {
                    Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (iwxapi == null) {
                    iwxapi = WXAPIFactory.createWXAPI(context, null);
                    iwxapi.registerApp("YOUR_WX_APP_ID");
                }
                // Marks the pending payment as a mall purchase in preferences before the request
                // leaves.
                mySP.Prs_Set_String(context, "pay_mode", "mall_buy");
                JSONObject wxjson = new JSONObject(wx_data_json);

                req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = wxjson.getString("partnerid");
                req.prepayId = wxjson.getString("prepayid");
                req.packageValue = wxjson.getString("package");
                req.nonceStr = wxjson.getString("noncestr");
                req.timeStamp = wxjson.getString("timestamp");
                req.sign = wxjson.getString("sign");
                iwxapi.sendReq(req);
                // The activity closes right after sending; the outcome is not awaited here.
                finish();

            } catch (Exception e) {
                Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "您尚未安装微信客户端或微信客户端版本太低", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Builds the signed order string as parameter string + "&" + signature. The RSA2 key and RSA2
     * flag are used when the RSA2 key literal is non-empty, otherwise the RSA key; payV2 blocks,
     * so it runs on a new thread.
     */
    public void Go_ZFB(String zf_order_no, String zf_order_price, String zf_order_title, String zf_order_phone) {

        //有RSA2私钥时使用RSA2签名
        boolean isrsa2 = "YOUR_ALIPAY_RSA2_PRIVATE_KEY".length() > 0;
        // The order id is stored under "pay_order_zfb_last_id" before payment begins.
        mySP.Prs_Set_String(context, "pay_order_zfb_last_id", zf_order_no);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("YOUR_ALIPAY_APP_ID", isrsa2, zf_order_no, zf_order_price, zf_order_title, zf_order_phone);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        String privateKey = "YOUR_ALIPAY_RSA2_PRIVATE_KEY";
        if (isrsa2 == false) {
            privateKey = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
        }
        String sign = OrderInfoUtil2_0.getSign(params, privateKey, isrsa2);
        final String orderInfo = orderParam + "&" + sign;

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(Activity_Webview.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // what=1 is the only case PayResultHandler handles; obj carries the result map
                // from payV2.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();


    }


}
