/*
 * Looks up the three annotated view fields of Activity_Login by id under a root view, which is the
 * window's decor view when none is given, failing if a view is missing or of the wrong type.
 * unbind() clears those fields again.
 */
package zalvito.jingshacf.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zalvito.jingshacf.R;

public class Activity_Login_ViewBinding implements Unbinder {
    private Activity_Login target;

    @UiThread
    public Activity_Login_ViewBinding(Activity_Login target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Activity_Login_ViewBinding(Activity_Login target, View source) {
        this.target = target;

        target.editText_phone = Utils.findRequiredViewAsType(source, R.id.EditText_e164, "field 'editText_phone'", EditText.class);
        target.editText_pwd = Utils.findRequiredViewAsType(source, R.id.EditText_PWD,     "field 'editText_pwd'",   EditText.class);
        target.imageButton_xyok = Utils.findRequiredViewAsType(source, R.id.imageButton_xyok, "field 'imageButton_xyok'", ImageButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        Activity_Login target = this.target;
        // Clearing target first makes a second unbind throw instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editText_phone = null;
        target.editText_pwd = null;
        target.imageButton_xyok=null;

    }
}
