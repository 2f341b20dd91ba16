/*
 * Base for Robolectric tests: each test starts a fresh MockWebServer and points APP_APIServerHost
 * at it, so every request built by myAPI reaches it. Helpers queue canned answers, pump the main
 * looper while OkHttp callbacks arrive on other threads, read the latest material dialog and
 * started intents, and open the web page screen and reach the web view inside it.
 */
package zalvito.jingshacf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.smtt.sdk.WebView;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import zalvito.jingshacf.cs.myConfige;
import zalvito.jingshacf.ui.elsewin.Activity_Webview;

// Shared by the tests: a MockWebServer in the API server's place.
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        // The URL ends in a slash, since page names are appended directly, e.g.
        // .../app_login.aspx.
        myConfige.APP_APIServerHost = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        // The host field is left pointing here; the next test's startServer overwrites it.
        server.shutdown();
    }

    protected void answer(String body) {
        // Answers are served in queue order, one per request; a request with nothing queued waits.
        server.enqueue(new MockResponse().setBody(body));
    }

    // Runs the main looper until done holds, while OkHttp's threads answer.
    protected static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
        // posted toasts, dialogs and image updates run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if done is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    protected static MaterialDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one is not a MaterialDialog.
        return latest instanceof MaterialDialog ? (MaterialDialog) latest : null;
    }

    protected static String dialogText() {
        // Title and content joined by a space; with no title the text starts with a space, e.g. "
        // 请检查手机网络".
        return dialog() == null ? "" : dialog().getTitleView().getText() + " " + dialog().getContentView().getText();
    }

    protected Intent next() {
        // Each call takes the intent it returns off the list, so consecutive calls see consecutive
        // starts; null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected ActivityController<Activity_Webview> open(String url, String title) {
        Intent intent = new Intent(app, Activity_Webview.class).putExtra("url", url).putExtra("title", title);
        // setup runs create, start, post-create, resume and visible, so the page has already
        // started loading on return.
        return Robolectric.buildActivity(Activity_Webview.class, intent).setup();
    }

    // The page's X5 web view: the newest in the page frame.
    protected static WebView x5(Activity activity) {
        ViewGroup frame = activity.findViewById(R.id.webView1);
        // The last child is taken because refresh puts a new web view in the frame.
        return (WebView) frame.getChildAt(frame.getChildCount() - 1);
    }

    // Under Robolectric the X5 web view runs on the system WebView.
    protected static ShadowWebView page(Activity activity) {
        // getView gives the wrapped system view, whose shadow records loaded URLs, headers and
        // history.
        return shadowOf((android.webkit.WebView) x5(activity).getView());
    }
}
