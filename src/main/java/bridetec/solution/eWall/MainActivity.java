/*
 * Launcher activity: styles the action bar, puts FragmentHome into fragment_container on first
 * creation only, and starts the GCM sign-in every time it is created. Clicks declared in its
 * layout arrive here and are forwarded to that fragment, except leggiPensieri, which opens
 * PensieriviciniActivity itself. The options menu opens MappaActivity.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.gcm.RegisterGCM;

/**
 * Launcher: shows FragmentHome and receives the android:onClick calls of its layout.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
		ab.setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.app_name)+"</font>"));
		// After a configuration change the fragment manager restores the fragment on its own;
		// adding one again would stack a second FragmentHome in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentHome()).commit();
		}
		RegisterGCM.signIn(this);
	}

	/**
	 * Finds the fragment currently in the container; the cast requires it to be a FragmentHome.
	 */
	private FragmentHome home(){
		return (FragmentHome) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	public void scriviMessaggio(View view){
		home().scriviMessaggio(view);
	}
	public void BachecaUtente(View view){
		home().BachecaUtente(view);
	}
	public void Impostazioni(View view){
		home().Impostazioni(view);
	}
	public void leggiPensieri(View view){
		Intent intent = new Intent(this, PensieriviciniActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_mappa) {
			Intent intent = new Intent(this, MappaActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
