/*
 * Lets a logged-in user send a review text to the service. inviaMessaggio checks the login held by
 * the application object and rejects blank text. It then posts the device id, the text and the
 * user id to ewall_adapter.php from an AsyncTask. onPostExecute reports the outcome, and a 200
 * answer moves on to PensieriviciniActivity and closes this screen.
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
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bridetec.solution.EmotioneWall.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ReviewActivity extends Activity { 
	// Set Fonts
	Typeface font;
	Button buttoninvia;
	GlobalVariable login;
	private static final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds //
	TextView label_review;
	EditText messaggio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		ActionBar ab = getActionBar();
	    ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
	    ab.setHomeButtonEnabled(true);
	    ab.setDisplayHomeAsUpEnabled(true);
	    // Sets an empty white title, so the bar shows only its colour and the up arrow.
	    ab.setTitle(Html.fromHtml("<font color='#ffffff'>" + "" + "</font>"));
		font = Typeface.createFromAsset( getAssets(), "fonts/gill_sans_light.ttf" ); 
		label_review = (TextView) findViewById(R.id.label_review);
		messaggio = (EditText) findViewById(R.id.EditTextMessage);
		label_review.setTypeface(font);
		messaggio.setTypeface(font);
		buttoninvia = (Button)  findViewById(R.id.btnInvia);
		buttoninvia.setTypeface(font);
		// login supplies both checklogin and getIdUtente, and both are read again on each send.
		login = (GlobalVariable) getApplication();

	}
	/**
	 * Takes a View so it can serve as a click handler, but does not use the view. Without a login
	 * it shows a toast, opens Userlogin and finishes this screen.
	 */
	public void inviaMessaggio(View view) {
		if(login.checklogin()){
		String testo = messaggio.getText().toString();
		// Whitespace-only text counts as empty: the feedback toast appears and the field is
		// cleared, and no request is made.
		if(testo.trim().length()>0){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			// This policy covers the UI thread only; the request itself runs in doInBackground.
			StrictMode.setThreadPolicy(policy);
			// Valorizzo dati per trasmettere
			// http post
			HttpParams httpParams = new BasicHttpParams();
			// client and request are final so the anonymous task can use them. Each send builds a
			// new pair.
			final HttpClient client = new DefaultHttpClient(httpParams);
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
			StringBuilder url = new StringBuilder(getString(R.string.url_service));
			url.append("ewall_adapter.php");
			final HttpPost request = new HttpPost(url.toString());
			// variabili
			String deviceuid = Settings.Secure.getString(getContentResolver(), 
			        Settings.Secure.ANDROID_ID); 
			String idutente = login.getIdUtente();
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
			nameValuePairs.add(new BasicNameValuePair("review",testo));
			nameValuePairs.add(new BasicNameValuePair("idutente",idutente));
			// The POST runs on a thread of its own; its outcome is shown on the UI thread.
			new AsyncTask<Void, Void, HttpEntity>() {
			// Written on the worker thread and read in onPostExecute; AsyncTask makes the value
			// visible there.
			Throwable errore;
			@Override
			protected HttpEntity doInBackground(Void... params) {
			HttpEntity entity = null;
			try{
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request);
			// Any status other than 200 leaves entity null, which onPostExecute reports as a
			// failure. The response body is never read.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			entity = response.getEntity();
			}
			client.getConnectionManager().shutdown();
	
			}catch(Throwable t){
				errore = t;
				
			}
			return entity;
			}
			@Override
			protected void onPostExecute(HttpEntity entity) {
			// After an exception, both this error toast and, since entity is still null, the
			// problem toast are shown.
			if (errore != null) {
				Toast.makeText(ReviewActivity.this,"Errore richiesta avviso : "+ errore.toString(),Toast.LENGTH_LONG).show();
			}
			// Only an answer with status 200 counts as sent.
			if ( entity != null ) {
				Toast.makeText(ReviewActivity.this, getString(R.string.text_risposta_review),Toast.LENGTH_LONG).show();
	            Intent inteRev = new Intent(ReviewActivity.this, PensieriviciniActivity.class);
	            startActivity(inteRev);
	            finish();
			}else{
				Toast.makeText(ReviewActivity.this, getString(R.string.text_risposta_review_problem),Toast.LENGTH_LONG).show();
			}
			}
			}.execute();

	}
		else{
			Toast.makeText(this, getString(R.string.feedbacktitle),Toast.LENGTH_LONG).show();
			messaggio.setText("");
		}
		}
		else {
			Intent intent = new Intent(ReviewActivity.this, Userlogin.class);
			Toast.makeText(this, getString(R.string.login_necessario), Toast.LENGTH_LONG).show();  
			startActivity(intent); 
			finish();}
		 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.info, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		int id = item.getItemId();
        // menu_scrivi is consumed with no action. Home starts MainActivity with CLEAR_TOP but,
        // unlike MappaActivity, keeps this screen open. result stays true in both cases.
        if (id == R.id.menu_scrivi) {
        }
        else if(id== android.R.id.home){
        	Intent intent_home = new Intent(this, MainActivity.class);
        	intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent_home);
        }else{
        	result = super.onOptionsItemSelected(item);
        }
		return result;
		
	}
}
