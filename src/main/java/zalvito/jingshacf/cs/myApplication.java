/*
 * Starts the app: loads the icon font from assets once for all screens to share, starts Umeng
 * analytics only when a key is configured, and fetches the server's app settings in the
 * background. Each top-level setting is stored as a string in preferences under an APPSP__ prefix,
 * where screens read it later; until the response arrives those reads see their defaults.
 */
package zalvito.jingshacf.cs;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class myApplication extends Application {
    /**
     * Set in onCreate and null before it runs.
     */
    private Typeface FAFONT;

    @Override
    public void onCreate() {
        super.onCreate();
        FAFONT = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        if (myConfige.UM_appkey.length() > 0) {
            UMConfigure.init(this, myConfige.UM_appkey, "default", UMConfigure.DEVICE_TYPE_PHONE, "");
        }
        Get_APPSP();
    }

    public Typeface getFAFONT() {
        return FAFONT;
    }

    //获取服务器的APP设置，每项保存为 APPSP__ 开头的键
    private void Get_APPSP() {
        final Context context = this;
        new OkHttpClient().newCall(myAPI.APP_GetSetting(context)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("myApplication", "app setting not loaded: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not a JSON object is only logged, and nothing is stored.
                    JSONObject objs = new JSONObject(response.body().string());
                    for (Iterator<String> keys = objs.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // getString gives text for any value, e.g. 1 becomes "1"; keys absent from
                        // this response keep older stored values.
                        mySP.Prs_Set_String(context, "APPSP__" + key, objs.getString(key));
                    }
                } catch (JSONException e) {
                    Log.i("myApplication", "app setting not JSON");
                }
            }
        });
    }
}
