/*
 * Robolectric tests of the login screen against the mock server. They cover the privacy dialog and
 * agreement tick box, the local checks that stop a sign-in before any request, a successful
 * sign-in that stores the token and opens the signed-in screen, each failure message, server
 * settings that change the forgot-password and register actions, and analytics start-up when a key
 * is set. Within a test, preferences such as bit_xy and the stored user carry over from one
 * started screen to the next, so the order of steps matters.
 */
package zalvito.jingshacf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.umeng.commonsdk.UMConfigure;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zalvito.jingshacf.cs.myApplication;
import zalvito.jingshacf.cs.myConfige;
import zalvito.jingshacf.cs.mySP;
import zalvito.jingshacf.ui.loged.Activity_Loged;
import zalvito.jingshacf.ui.login.Activity_Login;
import zalvito.jingshacf.ui.login.Activity_Reg;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    private Activity_Login start() {
        // setup runs the whole start-up lifecycle, and idling then runs posted work so the
        // start-up dialog is showing on return.
        Activity_Login activity = Robolectric.buildActivity(Activity_Login.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // Opens the screen past the privacy dialog, with the agreement ticked.
    private Activity_Login startAgreed() {
        // A stored "true" skips the privacy dialog, but the tick box still starts off, so one
        // click turns it on.
        mySP.Prs_Set_String(app, "bit_xy", "true");
        Activity_Login activity = start();
        activity.findViewById(R.id.imageButton_xyok).performClick();
        return activity;
    }

    private void signIn(Activity_Login activity, String phone, String pwd) {
        ((EditText) activity.findViewById(R.id.EditText_e164)).setText(phone);
        ((EditText) activity.findViewById(R.id.EditText_PWD)).setText(pwd);
        // Do_Login is called directly with a null view, as a click would; idling runs the toasts
        // and dialogs it posts.
        activity.Do_Login(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void privacyDialogTickBoxAndIcons() {
        Activity_Login activity = start();
        // bit_xy is unset, so the privacy summary dialog opens at start.
        assertEquals("用户隐私政策概要", dialog().getTitleView().getText().toString());
        // The negative button starts the web page screen on the server's policy page.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Intent read = next();
        assertEquals(myConfige.APP_APIServerHost + "html_yszc_az.html", read.getStringExtra("url"));
        assertEquals("隐私政策", read.getStringExtra("title"));

        // Agreeing closes the dialog and ticks the box, tag "1".
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog().isShowing());
        View tick = activity.findViewById(R.id.imageButton_xyok);
        assertEquals("1", tick.getTag());
        // Both icon text views use the application's single Typeface instance.
        assertSame(((myApplication) app).getFAFONT(), ((TextView) activity.findViewById(R.id.textView_ico_mobile)).getTypeface());
        assertSame(((myApplication) app).getFAFONT(), ((TextView) activity.findViewById(R.id.textView_ico_pwd)).getTypeface());
        // Each click flips the tag between "0" and "1".
        tick.performClick();
        assertEquals("0", tick.getTag());
        tick.performClick();
        assertEquals("1", tick.getTag());
        // The agreement link opens its own page with the title checked next.
        activity.Do_XieYi(null);
        assertEquals("用户协议", next().getStringExtra("title"));

        // Agreement is remembered: a new start shows no dialog, so the latest dialog is still the
        // old one.
        Object agreed = dialog();
        start();
        assertSame(agreed, dialog());
        // A stored "false" brings the dialog back, and its neutral button closes the screen.
        mySP.Prs_Set_String(app, "bit_xy", "false");
        Activity_Login refused = start();
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void signInChecksBeforeTheRequest() {
        mySP.Prs_Set_String(app, "bit_xy", "true");
        Activity_Login activity = start();
        // Agreement is checked first: with the box unticked, sign-in stops at a dialog.
        signIn(activity, "13800000000", "123456");
        assertEquals("提示 需要同意用户协议和隐私政策", dialogText());
        activity.findViewById(R.id.imageButton_xyok).performClick();
        // A phone made only of a space counts as empty.
        signIn(activity, " ", "123456");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        signIn(activity, "13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // None of these checks sent a request.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void signInKeepsTheUserAndOpensTheSignedInScreen() throws Exception {
        // Queued first, so the login request gets this answer.
        answer("{\"code\":0,\"login_token\":\"T1\"}");
        Activity_Login activity = startAgreed();
        signIn(activity, "13800000000", "123456");
        // The screen finishes once the answer has been handled.
        until(activity::isFinishing);
        RecordedRequest request = server.takeRequest();
        assertEquals("/app_login.aspx", request.getPath());
        // Fields arrive form-encoded in the order myAPI adds them.
        assertEquals("phone=13800000000&pwd=123456", request.getBody().readUtf8());
        assertEquals("T1", mySP.Prs_Get_String(app, "User_login_token", ""));
        // The default "kept" is not returned, so the password key exists and holds an empty
        // string.
        assertEquals("", mySP.Prs_Get_String(app, "User_UserPWD", "kept"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Intent loged = next();
        assertEquals(Activity_Loged.class.getName(), loged.getComponent().getClassName());
        // The signed-in screen is told this is a fresh sign-in.
        assertTrue(loged.getBooleanExtra("isnewlogin", false));

        // A new start fills in the stored phone and clears the stored token.
        assertEquals("13800000000", ((EditText) start().findViewById(R.id.EditText_e164)).getText().toString());
        assertEquals("", mySP.Prs_Get_String(app, "User_login_token", ""));
    }

    @Test
    public void signInFailuresShowTheirMessage() throws Exception {
        Activity_Login activity = startAgreed();
        // Each pair is a server answer and the dialog text it must give; these dialogs have no
        // title, hence the leading space. Code 1 shows its tips, a non-JSON body a generic network
        // message, and code 0 without login_token a message ending in 3.
        String[][] cases = {{"{\"code\":1,\"tips\":\"手机号或密码错误\"}", " 手机号或密码错误"},
                {"<html>", " 网络错误，请稍后再试…"}, {"{\"code\":0}", " 网络错误请稍后再试…3"}};
        for (String[] answer : cases) {
            answer(answer[0]);
            signIn(activity, "13800000000", "bad");
            // The dialog text is compared each round, so each case must replace the previous
            // dialog.
            until(() -> dialogText().equals(answer[1]));
        }
        // With the server down the request fails before any answer and gives the network-check
        // message.
        server.shutdown();
        signIn(activity, "13800000000", "bad");
        until(() -> dialogText().equals(" 请检查手机网络"));
        // No failing case stored a token.
        assertEquals("", mySP.Prs_Get_String(app, "User_login_token", ""));
    }

    @Test
    public void serverSettingsKeptAtStartDriveTheScreen() throws Exception {
        Activity_Login activity = startAgreed();
        // Before any settings are stored, forgot-password starts nothing and register shows the
        // scan-to-register dialog.
        activity.Do_GetPwd(null);
        assertNull(next());
        activity.Do_GoReg(null);
        ShadowLooper.idleMainLooper();
        assertEquals("请扫码注册 请使用微信或支付宝扫码充值卡上的二维码进行注册", dialogText());

        // Settings answer first, then the image bytes; the application's request takes the first
        // and the image load on the next screen the second.
        answer("{\"app_c_login_ad_img\":\"" + server.url("/top.png")
                + "\",\"reg_on\":\"1\",\"login_getpwd_docmd\":\"tel:10086\"}");
        server.enqueue(new MockResponse().setBody(new Buffer().write(
                Files.readAllBytes(Paths.get("src/main/res/drawable/ico_goback.png")))));
        ((myApplication) app).onCreate();
        // The screen reads settings when it starts, so the wait comes before starting it.
        until(() -> mySP.Prs_Get_String(app, "APPSP__login_getpwd_docmd", "").equals("tel:10086"));
        activity = startAgreed();
        ImageView top = activity.findViewById(R.id.imageview_top);
        // The top image URL from the settings is loaded in the background and ends up as a bitmap.
        until(() -> top.getDrawable() instanceof BitmapDrawable);
        activity.Do_GetPwd(null);
        // The stored command tel:10086 is not an http link, so it goes to the system as a view
        // intent.
        assertEquals("tel:10086", next().getDataString());
        // Now intents that no activity resolves fail, so the same command ends in the no-app
        // toast.
        shadowOf(app).checkActivities(true);
        activity.Do_GetPwd(null);
        ShadowLooper.idleMainLooper();
        assertEquals("没有可以打开此链接的应用", ShadowToast.getTextOfLatestToast());
        // With reg_on "1", register opens the registration screen.
        activity.Do_GoReg(null);
        assertEquals(Activity_Reg.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void umengKeyStartsAnalyticsForTheScreen() {
        // The key is a static field, so finally resets it for the tests that follow.
        myConfige.UM_appkey = "umeng-test-key";
        try {
            ((myApplication) app).onCreate();
            // The screen's pause and resume run with analytics started.
            Robolectric.buildActivity(Activity_Login.class).setup().pause().resume();
            // The SDK holds the key passed in by onCreate.
            assertEquals("umeng-test-key", UMConfigure.sAppkey);
            assertTrue(UMConfigure.getInitStatus());
        } finally {
            myConfige.UM_appkey = "";
        }
    }
}
