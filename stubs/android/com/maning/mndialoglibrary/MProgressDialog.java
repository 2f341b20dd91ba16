// Stand-in for MNProgressHUD's MProgressDialog (the library is not served): a modal progress dialog,
// shown and closed on the main thread, whichever thread calls.
package com.maning.mndialoglibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MProgressDialog {
    private static ProgressDialog dialog;

    public static void showProgress(Context context, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            dismiss();
            dialog = new ProgressDialog(context);
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    public static void dismissProgress() {
        new Handler(Looper.getMainLooper()).post(MProgressDialog::dismiss);
    }

    private static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
