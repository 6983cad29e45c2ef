/*
 * Settings screen: styles the red action bar with a white title and gives both buttons the Gill
 * Sans Light font. apriLogin opens Userlogin and apriReview opens ReviewActivity, and the home
 * button goes back to MainActivity.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import bridetec.solution.EmotioneWall.R;

/**
 * Settings: the way to the login and to the review.
 */
public class ImpostazioniActivity extends Activity {
	Typeface font;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impostazioni);
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.title_activity_impostazioni)+"</font>"));
		// Loaded from assets on every onCreate; createFromAsset throws if the font file is not in
		// the APK.
		font = Typeface.createFromAsset(getAssets(), "fonts/gill_sans_light.ttf");
		((Button) findViewById(R.id.btnLogin)).setTypeface(font);
		((Button) findViewById(R.id.btnReview)).setTypeface(font);
	}

	public void apriLogin(View view) {
		Intent intent = new Intent(this, Userlogin.class);
		startActivity(intent);
	}

	public void apriReview(View view) {
		Intent intent = new Intent(this, ReviewActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button uses CLEAR_TOP to return to the MainActivity already in the back stack,
		// closing this screen rather than stacking another home.
		if (item.getItemId() == android.R.id.home) {
			Intent intent_home = new Intent(this, MainActivity.class);
			intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_home);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
