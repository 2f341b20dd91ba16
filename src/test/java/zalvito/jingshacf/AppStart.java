/*
 * Launches the login screen through setup, runs pending main-thread work, then walks the window's
 * view tree and prints each visible text. If the latest dialog is still showing, its window is
 * printed after the screen.
 */
package zalvito.jingshacf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zalvito.jingshacf.ui.login.Activity_Login;

// The host's part: starts the launcher activity, as a phone would, and prints what the screen shows.
// Run: mvn -q test -Dtest=AppStart
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity_Login activity = Robolectric.buildActivity(Activity_Login.class).setup().get();
        // Runs work posted during start-up, so toasts and dialogs posted through the main looper
        // exist before printing.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk; a view that is not VISIBLE is skipped along with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Buttons and edit texts are TextViews too; an empty field prints its hint, e.g. a
            // blank phone box shows its prompt.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        // Children are printed in layout order, top of the tree first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
