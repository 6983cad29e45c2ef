/*
 * Downloads each requested image on AsyncTask's thread pool and sets it on the ImageView on the UI
 * thread, but only if that view's last requested url is still this one. A recycled list row asked
 * for a new picture therefore never shows an older one that arrives late. Failures are logged and
 * leave the view as it was.
 */
package bridetec.solution.eWall.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Scarica un'immagine in background e la mostra nell'ImageView sul main thread.
 */
public class ImageLoader {

	// L'ultimo url chiesto per ogni view: le righe delle liste vengono riutilizzate
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream is = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					return bitmap;
				} catch (Exception e) {
					Log.e("ImageLoader", e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
