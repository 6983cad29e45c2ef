/*
 * Shows the web page whose address arrives in the intent's "url" extra, in a WebView inside the
 * app under the red action bar; the home button returns to MainActivity.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bridetec.solution.EmotioneWall.R;

/**
 * The page of a push notification (extra "url", set by GCMIntentService).
 */
public class NotificheView extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifiche_view);
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.title_activity_notifiche)+"</font>"));
		mWebView = (WebView) findViewById(R.id.webview_notifiche);
		// With a plain WebViewClient, links followed from the page load in this WebView instead of
		// being handed to an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		// The page loads once, in onCreate, from the intent that created the activity.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent intent_home = new Intent(this, MainActivity.class);
			intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_home);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
