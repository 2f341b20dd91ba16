/*
 * Downloads an image with a new OkHttp client on each call and shows it in an ImageView from the
 * main thread.
 */
package zalvito.jingshacf.ocx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyImageLoad {

    //后台下载图片，成功后在主线程显示；失败时不改变
    public static void load_image_2_imageview(Context context, String url, ImageView imageView) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory whatever the HTTP status; an error page just
                // fails to decode.
                byte[] bytes = response.body().bytes();
                // decodeByteArray returns null for bytes that are not an image, so the view is
                // left as it was.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    // Views may only be changed on the main thread, so the bitmap is posted there
                    // from OkHttp's callback thread.
                    new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(bitmap));
                }
            }
        });
    }
}
