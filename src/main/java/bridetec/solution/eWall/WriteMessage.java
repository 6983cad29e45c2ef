/*
 * Compose screen for a thought. inviaPensiero rejects blank text, then reads the anonymity
 * checkbox and the checked colour's tag. Without a "pensiero" extra it only hands text, anonymity
 * and colour to SetMessage in an intent. With one, that extra is the parent thought's id, and the
 * text is posted at once as a comment to ewall_adapter.php on an AsyncTask, together with the user
 * id and position from GlobalVariable, returning to PensieriviciniActivity on success.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import bridetec.solution.EmotioneWall.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Text, anonymity and colour of a new thought, handed on to SetMessage; with a "pensiero" extra
 * (the id of the thought answered) the text is sent at once as its comment.
 */
public class WriteMessage extends Activity {
	Typeface font;
	EditText messaggio;
	CheckBox anonimo;
	RadioGroup colori;
	Button buttoninvia;
	/**
	 * The Application, used here for the user id and the current latitude and longitude.
	 */
	GlobalVariable posizione;
	private static final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_message);
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.title_activity_scrivi)+"</font>"));
		font = Typeface.createFromAsset(getAssets(), "fonts/gill_sans_light.ttf");
		messaggio = (EditText) findViewById(R.id.EditTextMessage);
		anonimo = (CheckBox) findViewById(R.id.chkAnonimo);
		colori = (RadioGroup) findViewById(R.id.gruppoColori);
		buttoninvia = (Button) findViewById(R.id.btnInvia);
		messaggio.setTypeface(font);
		anonimo.setTypeface(font);
		buttoninvia.setTypeface(font);
		posizione = (GlobalVariable) getApplication();
	}

	public void inviaPensiero(View view) {
		String testo = messaggio.getText().toString();
		// trim makes text made only of spaces or newlines count as empty, e.g. "  " shows the
		// scrivi_vuoto toast and sends nothing.
		if (testo.trim().length() == 0) {
			Toast.makeText(this, getString(R.string.scrivi_vuoto), Toast.LENGTH_LONG).show();
			return;
		}
		// Sent as the text "1" or "0", not as a boolean.
		String setAnonimo = anonimo.isChecked() ? "1" : "0";
		// Each colour button carries its 6 hex digits ("0" for the default grey) in its tag.
		String colore = findViewById(colori.getCheckedRadioButtonId()).getTag().toString();
		String parentid = getIntent().getStringExtra("pensiero");
		// No parent id means a new thought: SetMessage gets the values under pensiero, setanonimo
		// and colore, where the key "pensiero" carries the text, while on the incoming intent it
		// carries the parent's id.
		if (parentid == null) {
			Intent intent = new Intent(this, SetMessage.class);
			intent.putExtra("pensiero", testo);
			intent.putExtra("setanonimo", setAnonimo);
			intent.putExtra("colore", colore);
			startActivity(intent);
			return;
		}
		HttpParams httpParams = new BasicHttpParams();
		final HttpClient client = new DefaultHttpClient(httpParams);
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		final HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php");
		String deviceuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Twelve fields; oggetto, ripeti, ripetidurata and datainizio hold fixed values for a
		// comment.
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(12);
		nameValuePairs.add(new BasicNameValuePair("deviceuid", deviceuid));
		nameValuePairs.add(new BasicNameValuePair("commento", testo));
		nameValuePairs.add(new BasicNameValuePair("oggetto", "titolo"));
		nameValuePairs.add(new BasicNameValuePair("idutente", posizione.getIdUtente()));
		// Both come from GlobalVariable's last known GPS or network location, read on the UI
		// thread at tap time; each is null when no location is known.
		nameValuePairs.add(new BasicNameValuePair("latitudine", posizione.getLat()));
		nameValuePairs.add(new BasicNameValuePair("longitudine", posizione.getLong()));
		nameValuePairs.add(new BasicNameValuePair("anonimo", setAnonimo));
		nameValuePairs.add(new BasicNameValuePair("ripeti", "1"));
		nameValuePairs.add(new BasicNameValuePair("colore", colore));
		nameValuePairs.add(new BasicNameValuePair("ripetidurata", "0"));
		nameValuePairs.add(new BasicNameValuePair("datainizio", ""));
		nameValuePairs.add(new BasicNameValuePair("parentid", parentid));
		// The POST runs on a thread of its own; its outcome is shown on the UI thread.
		new AsyncTask<Void, Void, HttpEntity>() {
			// Set in doInBackground and read in onPostExecute, which AsyncTask runs after it on
			// the UI thread.
			Throwable errore;

			@Override
			protected HttpEntity doInBackground(Void... params) {
				try {
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					// Only the presence of an entity is checked afterwards; its body is never
					// read.
					client.getConnectionManager().shutdown();
					return entity;
				} catch (Throwable e) {
					errore = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(HttpEntity entity) {
				// A non-null entity counts as sent whatever the HTTP status; CLEAR_TOP takes the
				// user back to the list of nearby thoughts already in the stack, and finish
				// removes this screen too.
				if (entity != null) {
					Toast.makeText(WriteMessage.this, getString(R.string.commento_inviato), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(WriteMessage.this, PensieriviciniActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (errore != null) {
					Toast.makeText(WriteMessage.this, getString(R.string.connessione_debole), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Back to the list when opened from it ("from" = "leggi"), home otherwise.
			Intent intent_home = new Intent(this, "leggi".equals(getIntent().getStringExtra("from")) ? PensieriviciniActivity.class : MainActivity.class);
			intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_home);
			// finish also removes this screen in case the target activity is not below it in the
			// stack.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
