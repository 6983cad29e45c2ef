/*
 * Loads the logged-in user's wall once, in onCreate, with a blocking form POST to
 * ewall_adapter.php that sends bacheca=1, the user id from GlobalVariable and the device's
 * ANDROID_ID. The JSON array that comes back becomes one map per thought in pensieri. That same
 * list backs the two-line SimpleAdapter and the click listener, so a tapped position indexes
 * straight into it. A tap on a row with a photo opens ShowImage, and the home button returns to
 * MainActivity.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import bridetec.solution.EmotioneWall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user's wall: own and saved thoughts; one with a photo opens it in ShowImage.
 */
public class Bacheca extends Activity {
	Typeface font;
	ListView listBacheca;
	TextView bachecaVuota;
	GlobalVariable login;
	/**
	 * Rows for the list, each a map with the keys messaggio, data, idmess and immagine; filled
	 * only during onCreate and left empty when the request fails before the loop.
	 */
	ArrayList<HashMap<String,String>> pensieri = new ArrayList<HashMap<String,String>>();
	private static final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bacheca);
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.title_activity_bacheca)+"</font>"));
		font = Typeface.createFromAsset(getAssets(), "fonts/gill_sans_light.ttf");
		listBacheca = (ListView) findViewById(R.id.bacheca_list);
		bachecaVuota = (TextView) findViewById(R.id.bacheca_vuota);
		bachecaVuota.setTypeface(font);
		login = (GlobalVariable) getApplication();
		// Permits network access on the UI thread, where the POST below runs; under the default
		// policy Android throws NetworkOnMainThreadException from client.execute.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpParams httpParams = new BasicHttpParams();
		HttpClient client = new DefaultHttpClient(httpParams);
		// Sets 10 s limits for connecting and for each socket read, written into the params object
		// the client was built with.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php");
		String deviceuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("bacheca", "1"));
		nameValuePairs.add(new BasicNameValuePair("idutente", login.getIdUtente()));
		nameValuePairs.add(new BasicNameValuePair("deviceuid", deviceuid));
		try {
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request);
			// The whole body is read as text and parsed as an array; an empty array makes
			// getJSONObject(0) throw, which lands in the catch below like a network failure.
			JSONArray jArr = new JSONArray(RestClient.convertStreamToString(response.getEntity().getContent()));
			// [{"messaggio":"0"}] means the wall is empty.
			if (jArr.getJSONObject(0).getString("messaggio").equals("0")) {
				bachecaVuota.setVisibility(View.VISIBLE);
			} else {
				// Every element must carry all four keys: a missing one throws JSONException,
				// ending the loop and keeping the rows already added.
				for (int i=0; i < jArr.length(); i++) {
					JSONObject jObject = jArr.getJSONObject(i);
					HashMap<String,String> riga = new HashMap<String,String>();
					riga.put("messaggio", jObject.getString("messaggio"));
					riga.put("data", jObject.getString("data"));
					riga.put("idmess", jObject.getString("idmess"));
					riga.put("immagine", jObject.getString("immagine"));
					pensieri.add(riga);
				}
			}
		} catch (Throwable t) {
			Toast.makeText(this, getString(R.string.connessione_debole), Toast.LENGTH_LONG).show();
		}
		// Set after the try so the list is wired up even on failure; each row shows messaggio on
		// its first line and data on its second.
		listBacheca.setAdapter(new SimpleAdapter(this, pensieri, android.R.layout.simple_list_item_2,
				new String[] {"messaggio", "data"}, new int[] {android.R.id.text1, android.R.id.text2}));
		listBacheca.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String,String> riga = pensieri.get(position);
				// An immagine of "0" means no photo, so the tap does nothing; any other value
				// builds the photo address from the thought's id, e.g. idmess "42" gives
				// url_service + "foto/42.jpg".
				if (!riga.get("immagine").equals("0")) {
					Intent intent = new Intent(Bacheca.this, ShowImage.class);
					intent.putExtra("url_image", getString(R.string.url_service)+"foto/"+riga.get("idmess")+".jpg");
					intent.putExtra("image_from", "1");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button uses CLEAR_TOP to clear the activities above MainActivity in the back
		// stack instead of stacking another home screen.
		if (item.getItemId() == android.R.id.home) {
			Intent intent_home = new Intent(this, MainActivity.class);
			intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_home);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
