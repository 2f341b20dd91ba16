/*
 * Thin string store over one private preferences file shared by the whole app. Writes use apply,
 * so later reads see them at once while saving to disk happens in the background.
 */
package zalvito.jingshacf.cs;

import android.content.Context;
import android.content.SharedPreferences;

public class mySP {

    private static SharedPreferences Prs(Context context) {
        return context.getSharedPreferences("jingshacf", Context.MODE_PRIVATE);
    }

    public static void Prs_Set_String(Context context, String key, String value) {
        Prs(context).edit().putString(key, value).apply();
    }

    public static String Prs_Get_String(Context context, String key, String defvalue) {
        return Prs(context).getString(key, defvalue);
    }
}
