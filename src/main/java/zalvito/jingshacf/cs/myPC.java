/*
 * Tells whether a package of the given name is installed by asking the package manager, treating
 * its not-found error as false.
 */
package zalvito.jingshacf.cs;

import android.content.Context;
import android.content.pm.PackageManager;

public class myPC {

    //是否安装了该应用
    public static boolean installPDD(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
