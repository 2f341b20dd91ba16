/*
 * Shows toasts and material dialogs by posting the work to the main looper, so network callbacks
 * on other threads can use them. The message appears once the main thread reaches the post, not
 * during the call.
 */
package zalvito.jingshacf.ocx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

public class myAlertBox {

    //可在任何线程调用
    public static void Show_Toast(Context context, boolean islong, boolean iscenter, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(context, msg, islong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (iscenter) {
                // Otherwise the platform's default toast position is used.
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }

    //可在任何线程调用；标题为空时不显示标题
    public static void Show_Alert(Context context, String title, String msg, String button) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // context must still be able to show a dialog when the post runs.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context).content(msg).positiveText(button);
            // title must not be null here; an empty title is skipped.
            if (title.length() > 0) {
                builder.title(title);
            }
            builder.show();
        });
    }
}
