/*
 * Routes links and server commands to where they open: http and https links go to the in-app web
 * page screen, anything else goes to the system as a view intent, with a toast when no app can
 * take it. The web page screen gets its link and title as "url" and "title" extras.
 * FM_WeexURL_FM_URL fills the [-UrlParam-] marker with the signed-in user's id and token from
 * preferences.
 */
package zalvito.jingshacf.cs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zalvito.jingshacf.ocx.myAlertBox;
import zalvito.jingshacf.ui.elsewin.Activity_Webview;

public class myDo {

    //APP内浏览器打开
    public static void OpenAPPBrower(Context context, String title, String url) {
        Intent intent = new Intent(context, Activity_Webview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    //没有Weex引擎，用APP内浏览器打开
    public static void OpenWeexBrower(Context context, String title, String url) {
        OpenAPPBrower(context, title, url);
    }

    public static void OpenTBBrower(Context context, String url) {
        OpenSystem(context, url);
    }

    public static void OpenPDDBrower(Context context, String url) {
        OpenSystem(context, url);
    }

    //把 [-UrlParam-] 换成登录用户的参数
    public static String FM_WeexURL_FM_URL(Context context, String url) {
        // Uri.encode escapes each value, e.g. token "T 1" becomes T%201; missing preferences give
        // empty values.
        String param = "userid=" + Uri.encode(mySP.Prs_Get_String(context, "User_UserID", ""))
                + "&login_token=" + Uri.encode(mySP.Prs_Get_String(context, "User_login_token", ""));
        // Every occurrence of the marker is replaced; a URL without it comes back unchanged.
        return url.replace("[-UrlParam-]", param);
    }

    //执行服务器下发的命令：命令即链接
    public static void DoCMD(Context context, String cmd, String str1, String str2, String str3,
                             int int1, int int2, int int3, boolean bool1, boolean bool2, boolean bool3) {
        // An empty command does nothing.
        if (cmd.length() < 1) {
            return;
        }
        if (cmd.startsWith("http://") || cmd.startsWith("https://")) {
            OpenAPPBrower(context, "", cmd);
        } else {
            OpenSystem(context, cmd);
        }
    }

    //交给系统打开
    private static void OpenSystem(Context context, String url) {
        try {
            // Opens through the view intent only; on failure the toast is posted to the main
            // thread.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            myAlertBox.Show_Toast(context, false, false, "没有可以打开此链接的应用");
        }
    }
}
