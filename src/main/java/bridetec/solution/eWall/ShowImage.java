/*
 * Shows one image fetched over HTTP in a zoomable view, under a tinted action bar whose Up button
 * returns to one of two screens. onCreate reads an image URL and an origin marker from the intent
 * extras. When a URL is present it starts AsyncShowImage, which shows the progress bar and
 * downloads and decodes the bitmap off the UI thread through getBitmapFromURL. It then hides the
 * bar and either displays the image or shows a no-connection toast. The origin marker kept in from
 * is read later by onOptionsItemSelected to pick the Up destination.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.TouchImage.TouchImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowImage extends Activity {

	/**
	 * Spinner that AsyncShowImage makes visible for the length of the download and hides when it
	 * ends.
	 */
	ProgressBar imageprogress;

	ImageView imageV;
	TouchImageView imageDetail;

	/**
	 * Origin marker from the "image_from" extra, or "0" when the intent carries no extras at all;
	 * it decides where Up navigates.
	 */
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);

		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'>"
				+ getString(R.string.title_activity_showimage) + "</font>"));
		imageprogress = (ProgressBar) findViewById(R.id.image_progress);

		imageDetail = (TouchImageView) findViewById(R.id.imageView);

		// Image URL
		String url_image = null;

		Bundle extras = getIntent().getExtras();

		// Without extras no URL is known, so no download starts and the image view stays as the
		// layout defines it.
		if (extras == null) {
			from = "0";
		} else {
			url_image = extras.getString("url_image");
			from = extras.getString("image_from");
		}

		if (url_image != null) {
			// The task keeps the view only through a weak reference, so a running download does
			// not keep the finished activity's views alive.
			new AsyncShowImage(imageDetail).execute(url_image);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_image, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent_home;
			// contains matches the character anywhere, so "0" and also "10" go to
			// PensieriviciniActivity, and any value without a '0' goes to Bacheca.
			if (from.contains("0")) {
				intent_home = new Intent(this, PensieriviciniActivity.class);
			} else {
				intent_home = new Intent(this, Bacheca.class);
			}

			// CLEAR_TOP reuses an instance of the target already in the back stack and finishes
			// every activity above it, including this one.
			intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_home);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Blocking network call, so it must run off the UI thread, as doInBackground does. It returns
	 * null when the URL is malformed or the connection fails, since both raise IOException, and
	 * also when decodeStream cannot decode the bytes.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myBitmap;
	}

	class AsyncShowImage extends AsyncTask<String, String, Bitmap> {

		private final WeakReference<TouchImageView> imageViewReference;

		public AsyncShowImage(TouchImageView image) {
			imageViewReference = new WeakReference<TouchImageView>(image);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imageprogress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... f_url) {
			Bitmap bt = null;
			try {
				bt = getBitmapFromURL(f_url[0]);
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}
			return bt;
		}

		@Override
		protected void onPostExecute(Bitmap btm) {
			// hide the progress bar once the image is loaded
			imageprogress.setVisibility(View.GONE);
			// A bitmap is applied only when one arrived; on null the toast below appears instead,
			// so a network failure and an undecodable image look the same to the user.
			if (imageViewReference != null && btm != null) {
				final TouchImageView imageView = imageViewReference.get();
				imageView.setImageBitmap(btm);
				imageView.setVisibility(View.VISIBLE);
			}
			if (btm == null) {
				Toast.makeText(ShowImage.this, getString(R.string.fragment_home_nowifi), Toast.LENGTH_LONG).show();
			}
		}

	}

}
