/*
 * Login screen: on creation it overwrites the stored password and login token, pre-fills the phone
 * field from the saved user id and, until the privacy notice has been accepted once, shows a
 * consent dialog that cannot be dismissed without a choice. Consent lives in the tag of
 * imageButton_xyok, which both the dialog and Do_XieYi_OK set and Do_Login reads. Do_Login
 * validates input, sends the request built by myAPI.APP_Login asynchronously, and returns to the
 * UI thread either to show an error or to save the token and open Activity_Loged.
 */
package zalvito.jingshacf.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.maning.mndialoglibrary.MProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import zalvito.jingshacf.R;
import zalvito.jingshacf.cs.myAPI;
import zalvito.jingshacf.cs.myApplication;
import zalvito.jingshacf.cs.myConfige;
import zalvito.jingshacf.cs.myDo;
import zalvito.jingshacf.cs.mySP;
import zalvito.jingshacf.ocx.MyImageLoad;
import zalvito.jingshacf.ocx.myAlertBox;
import zalvito.jingshacf.ui.loged.Activity_Loged;

public class Activity_Login extends AppCompatActivity {
    /**
     * Set in onCreate and captured by the network callback and dialog lambdas, so it must be
     * assigned before any of them run.
     */
    Context context;
    String Log_name = "Log_Activity_Login";

    @BindView(R.id.EditText_e164)
    EditText editText_phone;
    @BindView(R.id.EditText_PWD)
    EditText editText_pwd;
    @BindView(R.id.imageButton_xyok)
    ImageButton imageButton_xyok;
    private Unbinder unbinder;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__login);
        // Binding has to come before init(), which writes editText_phone, and before the dialog
        // callback touches imageButton_xyok; otherwise those fields are still null.
        this.unbinder = ButterKnife.bind(this);

        context = this;

        // 清除已保存的密码和登录凭证
        mySP.Prs_Set_String(context, "User_UserPWD", "");
        mySP.Prs_Set_String(context, "User_login_token", "");
        // Runs after the credential overwrite, so only the user id survives to pre-fill the phone
        // field.
        this.init();


        //字体初始化
        myApplication application = (myApplication) getApplication();
        ((TextView) findViewById(R.id.textView_ico_mobile)).setTypeface(application.getFAFONT());
        ((TextView) findViewById(R.id.textView_ico_pwd)).setTypeface(application.getFAFONT());

        //第一次使用提示
        if (mySP.Prs_Get_String(context, "bit_xy", "false").equals("false")) {

            // With autoDismiss(false), pressing "read" opens the policy page while the dialog
            // stays up. Cancel and outside touch are disabled, so only agree or reject close it.
            // The check compares against "false", the default, so it shows on the first run.
            new MaterialDialog.Builder(this.context)
                    .title("用户隐私政策概要")
                    .content("本应用尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。但本应用将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供……（完整内容请点击下面阅读按钮阅读）")
                    .positiveText("【同意】")
                    .positiveColor(Color.BLACK)
                    .negativeText("阅读")
                    .neutralText("拒绝并退出")
                    .neutralColor(Color.RED)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .autoDismiss(false)
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        //确定
                        imageButton_xyok.setTag("1");
                        // Sets the same tag value "1" that Do_Login requires, so agreeing in the
                        // dialog also ticks the checkbox.
                        imageButton_xyok.setImageResource(R.drawable.wx__btn_check_on_normal);
                        // Persisting "true" stops the dialog from appearing on later launches.
                        mySP.Prs_Set_String(context, "bit_xy", "true");

                    })
                    .onNeutral((dialog, which) -> {
                        dialog.dismiss();
                        // Rejecting closes the login screen entirely.
                        finish();

                    })
                    .onNegative((dialog, which) -> {
                        //阅读
                        myDo.OpenAPPBrower(context,"隐私政策", myConfige.APP_APIServerHost + "html_yszc_az.html");

                    })
                    .show();

        }

    }

    public void init() {

        //获取图片地址信息
        String item = mySP.Prs_Get_String(this.context, "APPSP__app_c_login_ad_img", "");
        // Only values beginning with "http" (which includes "https") are loaded; any other value
        // leaves the layout's own image in place.
        if (item.startsWith("http")) {
            ImageView imv_top = findViewById(R.id.imageview_top);

            MyImageLoad.load_image_2_imageview(this.context, item, imv_top);
        }

        String setuserid = mySP.Prs_Get_String(this.context, "User_UserID", "");
        //设置登陆的ID
        this.editText_phone.setText(setuserid);
    }

    public void Do_Login(View v) {
        ImageButton imagebutton_xyok=findViewById(R.id.imageButton_xyok);

        // A null tag means the checkbox was never touched; a tag of "0" means it was unticked.
        // Both block login with the same alert.
        if (imagebutton_xyok.getTag() == null) {
            myAlertBox.Show_Alert(this.context, "提示","需要同意用户协议和隐私政策", "确定");
            return;
        }

        if (imagebutton_xyok.getTag().toString().equals("1") == false) {
            myAlertBox.Show_Alert(this.context, "提示","需要同意用户协议和隐私政策", "确定");
            return;
        }


        // Example: "  13800ABC " becomes "13800abc". The password is only trimmed, not lowercased,
        // so its case is preserved.
        String phone = this.editText_phone.getText().toString().trim().toLowerCase();
        String pwd = this.editText_pwd.getText().toString().trim();

        if (phone.length() < 1) {
            myAlertBox.Show_Toast(this.context, true, true, "请输入手机号码");
            return;
        }
        if (pwd.length() < 1) {
            myAlertBox.Show_Toast(this.context, true, true, "请输入密码");
            return;
        }

        // Dismissed at the start of both onFailure and onResponse, so it closes whatever the
        // outcome.
        MProgressDialog.showProgress(this, "请稍后…");

        OkHttpClient m_OkHttpClient = new OkHttpClient();
        Request re = myAPI.APP_Login(this.context, phone, pwd);

        // enqueue runs these callbacks on an OkHttp background thread, which is why every view or
        // dialog change below goes through runOnUiThread.
        m_OkHttpClient.newCall(re).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MProgressDialog.dismissProgress();
                runOnUiThread(() -> Loginerror("请检查手机网络"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MProgressDialog.dismissProgress();
                String resultStr = response.body().string();
                Log.i(Log_name, "login response received, length " + resultStr.length());

                // A reply that does not start with "{" (for example an HTML error page) is
                // rejected before JSON parsing is attempted.
                if (resultStr.startsWith("{") == false) {
                    runOnUiThread(() ->
                            Loginerror("网络错误，请稍后再试…")
                    );
                } else {
                    try {
                        JSONObject objs = new JSONObject(resultStr);
                        // Any non-zero code is a refusal, and the server's "tips" text is shown as
                        // is. A missing "code" or "tips" key raises JSONException instead.
                        if (objs.getInt("code") != 0) {
                            final String tips = objs.getString("tips");
                            //不成功返回信息
                            runOnUiThread(() -> Loginerror(tips));
                        } else {
                            //成功进入
                            final String logintoken = objs.getString("login_token");
                            // Saving the phone number as User_UserID is what init() reads to
                            // pre-fill the field next time.
                            mySP.Prs_Set_String(context, "User_UserID", phone);
                            mySP.Prs_Set_String(context, "User_UserPWD", "");
                            mySP.Prs_Set_String(context, "User_login_token", logintoken);

                            runOnUiThread(() -> LoginSuccess());

                        }


                    } catch (JSONException e) {
                        //不正确的返回信息
                        runOnUiThread(() -> Loginerror("网络错误请稍后再试…3"));
                    } catch (Exception e) {
                        // Other failures while handling the reply end here with suffix "2", while
                        // JSON parse or missing-key errors show suffix "3", so the message tells
                        // the two apart.
                        runOnUiThread(() -> Loginerror("网络错误请稍后再试…2"));
                    }


                }
            }
        });

    }

    /**
     * Shows an alert with an empty title; callers invoke it through runOnUiThread because it
     * touches the UI.
     */
    public void Loginerror(String tips) {
        myAlertBox.Show_Alert(this.context, "", tips, "确定");
    }

    public void LoginSuccess() {
        myAlertBox.Show_Toast(this.context, false, false, "登录成功");
        Intent intent = new Intent(context, Activity_Loged.class);
        intent.putExtra("isnewlogin",true);
        startActivity(intent);
        // Finishing removes the login screen, so going back from Activity_Loged does not return
        // here.
        finish();
    }

    public void Do_GoReg(View v) {
        // Registration opens only when the stored flag starts with "1" (for example "1" or "10").
        // With the default "0", the user is told to register by scanning the card's QR code.
        if (mySP.Prs_Get_String(this.context, "APPSP__reg_on", "0").startsWith("1")) {
            Intent intent = new Intent(this.context, Activity_Reg.class);
            startActivity(intent);
            finish();

        } else {
            myAlertBox.Show_Alert(this.context, "请扫码注册", "请使用微信或支付宝扫码充值卡上的二维码进行注册", "确定");
        }


    }

    public void Do_GetPwd(View v) {

        // Runs whatever command string is stored under APPSP__login_getpwd_docmd; an empty default
        // is passed when none is stored.
        myDo.DoCMD(this.context, mySP.Prs_Get_String(this.context, "APPSP__login_getpwd_docmd", ""), "", "", "", -1, -1, -1, false, false, false);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume are reported only when a non-empty app key is configured.
        if (myConfige.UM_appkey.length() > 0) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myConfige.UM_appkey.length() > 0) {
            MobclickAgent.onResume(this);
        }
    }


    public void Do_XieYi(View v) {
        // Both agreement links open the same page and differ only in the title shown.
        myDo.OpenAPPBrower(this.context, "用户协议", myConfige.APP_APIServerHost + "html_yszc_az.html");
    }

    public void Do_XieYi_YSZC(View v) {
        myDo.OpenAPPBrower(this.context, "隐私政策", myConfige.APP_APIServerHost + "html_yszc_az.html");
    }

    /**
     * The tag cycles as follows: null becomes "1" (ticked), "1" becomes "0" (unticked), and "0" or
     * any other value becomes "1". The drawable is changed together with the tag so the icon
     * matches what Do_Login will check.
     */
    public void Do_XieYi_OK(View v) {
        ImageButton imageButton = (ImageButton) v;

        if (imageButton.getTag() == null) {
            imageButton.setTag("1");
            imageButton.setImageResource(R.drawable.wx__btn_check_on_normal);

        } else if (imageButton.getTag().toString().equals("1")) {
            imageButton.setTag("0");
            imageButton.setImageResource(R.drawable.wx__btn_check_off_disable);

        } else {
            imageButton.setTag("1");
            imageButton.setImageResource(R.drawable.wx__btn_check_on_normal);

        }

    }

    public void Navbar_right(View v) {
        //点击右侧按钮
    }

    public void Navbar_goback(View v) {
        //点击返回按钮
    }

}
