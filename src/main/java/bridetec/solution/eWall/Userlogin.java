/*
 * Login screen: accedi posts login=1, the typed email and password and the device's ANDROID_ID to
 * ewall_adapter.php, blocking the UI thread until the answer comes. The reply is a JSON array
 * whose first object's idutente is "0" when the credentials are refused. Any other id is committed
 * to the "login" preferences and the screen closes, so GlobalVariable.getIdUtente returns it from
 * then on.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bridetec.solution.EmotioneWall.R;

import java.util.ArrayList;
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

/**
 * Email and password checked by the backend; the user id it answers is kept in the "login"
 * preferences, where GlobalVariable reads it.
 */
public class Userlogin extends Activity {
	Typeface font;
	EditText email, password;
	Button buttonlogin;
	private static final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.title_activity_login)+"</font>"));
		font = Typeface.createFromAsset(getAssets(), "fonts/gill_sans_light.ttf");
		email = (EditText) findViewById(R.id.EditTextEmail);
		password = (EditText) findViewById(R.id.EditTextPassword);
		buttonlogin = (Button) findViewById(R.id.btnLogin);
		email.setTypeface(font);
		password.setTypeface(font);
		buttonlogin.setTypeface(font);
	}

	public void accedi(View view) {
		// Allows network on the UI thread for the request below; accedi runs there, and the
		// default StrictMode policy would throw NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpParams httpParams = new BasicHttpParams();
		HttpClient client = new DefaultHttpClient(httpParams);
		// Allows 10 s to connect and 10 s per socket read, set in the params object passed to the
		// client.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php");
		String deviceuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("login", "1"));
		nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("deviceuid", deviceuid));
		try {
			// Uses UTF-8 so non-ASCII characters in email or password are encoded as such; without
			// it the form entity falls back to ISO-8859-1.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = client.execute(request);
			String result = RestClient.convertStreamToString(response.getEntity().getContent());
			// Only the first element is read; an empty array or a missing idutente throws and is
			// reported as a weak connection.
			String idutente = new JSONArray(result).getJSONObject(0).getString("idutente");
			if (!idutente.equals("0")) {
				// commit writes synchronously, so the id is stored before finish returns to the
				// previous screen; "0" is never stored, since it is the value GlobalVariable
				// treats as logged out.
				getSharedPreferences("login", MODE_PRIVATE).edit().putString("idutente", idutente).commit();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.login_fallito), Toast.LENGTH_LONG).show();
			}
		} catch (Throwable t) {
			Toast.makeText(this, getString(R.string.connessione_debole), Toast.LENGTH_LONG).show();
		}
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
