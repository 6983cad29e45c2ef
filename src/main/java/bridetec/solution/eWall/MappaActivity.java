/*
 * Shows a web map page next to a rotating panel of messages fetched from the service. onCreate
 * posts the device id and a home flag to ewall_adapter.php on a worker thread. It copies each JSON
 * row into five parallel lists that share one index, then starts an 8-second CountDownTimer on the
 * UI thread. Each time the timer finishes, it shows the row at index i, animates the panel,
 * advances i and restarts itself until onDestroy cancels it. Meanwhile the web view loads
 * mappa_mondo.php, adding the stored latitude and longitude when both are present.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.component.ImageLoader;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class MappaActivity extends Activity {
	private WebView mWebView;
	/**
	 * The coordinates come from the application object assigned to this field in onCreate, not
	 * from the instance created here.
	 */
	public GlobalVariable posizione = new GlobalVariable();
	 private static final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds //
	private CountDownTimer time;
	Animation myAnimation;
	/**
	 * Index of the next row the timer shows. Only the timer's onFinish reads and advances it.
	 */
	int i=0;
	/**
	 * The rotation wraps at this count. It becomes the response length on success; on failure it
	 * becomes the number of messages read before it.
	 */
	int numpens = 10;
	//Frame Details
	FrameLayout randomMessage;
	TextView scrollText;
	TextView scrollUser;
	TextView Userindirizzo;
	ImageView imageUser;
	TextView titolo;
	ImageLoader userPicload;
	TextView UserIniz;
	/**
	 * These five lists are parallel: entry n of each comes from the same JSON object, so they must
	 * be filled together and read with the same index.
	 */
	ArrayList<String> ListMessage = new ArrayList<String>();
	ArrayList<String> ListColori = new ArrayList<String>();
	ArrayList<String> ListUser = new ArrayList<String>();
	ArrayList<String> ListIdFB = new ArrayList<String>();
	ArrayList<String> Listindirizzo = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappa);
		// Header
		ActionBar ab = getActionBar();
	    ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
	    ab.setHomeButtonEnabled(true);
	    ab.setDisplayHomeAsUpEnabled(true);
	    ab.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_activity_mappa) + "</font>"));
	    Typeface font = Typeface.createFromAsset( getAssets(), "fonts/gill_sans_light.ttf" ); 
	    // Retrieve global
		posizione = (GlobalVariable) getApplication();
		randomMessage = (FrameLayout) findViewById(R.id.fragmentRandomessage);
		imageUser = (ImageView) findViewById(R.id.imageViewUser);
		UserIniz =  (TextView) findViewById(R.id.myImageViewText);
		// Carico servizio
        userPicload =new ImageLoader(this);
		
		// Read on the UI thread before the worker starts. Either value may be null, and that
		// decides which map URL is built below.
		String lat = posizione.getLat();
		String lon = posizione.getLong();
		// The messages are fetched on a thread of their own; the rotation starts once they are in.
		new Thread(new Runnable() {
		@Override
		public void run() {
		try{
			 // fix x accesso rete
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		 
			// http post
		    HttpParams httpParams = new BasicHttpParams();
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
			// The script name is appended directly, so the base string from resources must end
			// with its own separator. The same base is reused for the avatar and map URLs.
			StringBuilder url = new StringBuilder(getString(R.string.url_service));
			url.append("ewall_adapter.php");
			HttpPost request = new HttpPost(url.toString());
			// variabili
			String deviceuid = Settings.Secure.getString(getContentResolver(), 
			        Settings.Secure.ANDROID_ID); 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
			nameValuePairs.add(new BasicNameValuePair("home","1"));
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request);
		    HttpEntity entity = response.getEntity();
		    if (entity != null){
				String result = RestClient.convertStreamToString(entity.getContent());
				// The connection is shut down only after the whole body has been read into result.
				client.getConnectionManager().shutdown();

				// The body must be a JSON array of objects, and each object needs all five keys,
				// since getString throws when one is missing.
				JSONArray jArr = new JSONArray(result);
				// numpens is set before the loop, so if a row fails partway through, the catch
				// below lowers it to the number of rows actually stored.
				numpens =jArr.length();
				// This loop's i is local and does not touch the field i, the display index.
				for (int i = 0; i < jArr.length(); i++) 
				{
				    JSONObject jObject = jArr.getJSONObject(i); 
				    String message = jObject.getString("messaggio");
				    String colore = jObject.getString("colore");
				    String user = jObject.getString("username");
				    String idfb = jObject.getString("idfacebook");
				    String indiri = jObject.getString("indirizzo");
				    ListMessage.add(message);
				    ListColori.add(colore);
				    ListUser.add(user);
				    ListIdFB.add(idfb);
				    Listindirizzo.add(indiri);
				} 	 
			    
		    }

		}catch (Throwable e){
			// Any failure, including malformed JSON or a missing key, lands here and shows the
			// no-connection message. Lists already filled stay as they are, and the rotation
			// wraps after them.
			numpens = ListMessage.size();
			runOnUiThread(new Runnable() {
			@Override
			public void run() {
			Toast.makeText(MappaActivity.this, getString(R.string.fragment_home_nowifi), Toast.LENGTH_LONG).show();
			}
			});
		}
		// Runs whether the fetch worked or failed. Because it is posted from the worker, it runs
		// only after onCreate has returned and assigned time. isDestroyed skips the start once the
		// activity is gone.
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
			if (!isDestroyed()) {
				time.start();
			}
		}
		});
		}
		}).start();
		

				
		scrollText = (TextView) findViewById(R.id.textMessaggiRandomFragment);
		scrollUser = (TextView) findViewById(R.id.userMessaggiRandomFragment);
		Userindirizzo = (TextView) findViewById(R.id.userindirizzoRandomFragment);
		titolo = (TextView) findViewById(R.id.textMondo);
		//Set Font
		titolo.setTypeface(font);
		scrollText.setTypeface(font);
		scrollUser.setTypeface(font);
		myAnimation = AnimationUtils.loadAnimation(this, R.anim.move);
		
		// Each 8 s countdown shows one message. onTick is unused, and onFinish restarts the same
		// timer, so the first message appears only 8 s after the messages are in.
		time = new CountDownTimer(8000, 1000) {
			public void onTick(long millisUntilFinished) {
			}
            
			public void onFinish() {
                try{
                // Three avatar cases. The username "anonimo" shows the anonymous image. Otherwise,
                // an idfacebook other than "0" loads base + "facebook/" + id + ".jpg". Otherwise,
                // the mail image appears with the upper-cased first letter, e.g. "abc" gives "A";
                // an empty username makes substring throw into the catch.
                if(!ListUser.get(i).equals("anonimo")){
                	if(!ListIdFB.get(i).equals("0")){
                	String urluserPic= getString(R.string.url_service)+"facebook/"+ListIdFB.get(i)+".jpg";
                	userPicload.DisplayImage(urluserPic, imageUser);
                	UserIniz.setText("");
                	     }
       				else{
       					imageUser.setImageResource(R.drawable.user_mail);
       					String iniz = ListUser.get(i).substring(0,1);
       					UserIniz.setText(iniz.toUpperCase());	
       				}
       			}
       			else{
       				imageUser.setImageResource(R.drawable.user_anonimo);
       				UserIniz.setText("");
       				
       			}
                
                Userindirizzo.setText(Listindirizzo.get(i));
                scrollText.setText(ListMessage.get(i));
                scrollUser.setText(ListUser.get(i));
                
                // Only a six-character colour is used, prefixed with "#": "BA2330" becomes
                // "#BA2330". Any other length falls back to black, and a six-character string that
                // is not hex makes parseColor throw into the catch.
                if (ListColori.get(i).length()==6){
                	scrollText.setTextColor(Color.parseColor("#"+ListColori.get(i)));
                	scrollUser.setTextColor(Color.parseColor("#"+ListColori.get(i)));
                	Userindirizzo.setTextColor(Color.parseColor("#"+ListColori.get(i)));
				}
				else {
					scrollText.setTextColor(Color.parseColor("#000000"));
					scrollUser.setTextColor(Color.parseColor("#000000"));
                	Userindirizzo.setTextColor(Color.parseColor("#000000"));

				}
                // The same move animation is started on all three texts and on the frame.
                scrollText.startAnimation(myAnimation);
                scrollUser.startAnimation(myAnimation);
                Userindirizzo.startAnimation(myAnimation);
                randomMessage.startAnimation(myAnimation);
                
                i++;
                
                // wrap around after the last message
                if(i>=numpens){
                i=0;	
                }
                // Because the restart is inside the try, an exception above skips it and the
                // rotation stops after the log line. One example is get(0) on empty lists when no
                // entity came back.
                time.start();
                
            
               }
               catch (Exception e)
               {
                   Log.e("Error", "Error: " + e.toString());
               }
			}
		};
		 
		String url ;
		// Both values must be non-null to be added, and they go into the query exactly as read.
		if(lat!=null && lon!=null) {
			 url =getString(R.string.url_service)+"mappa_mondo.php?latitudine="+lat+"&longitudine="+lon;
		}
		else
			url =getString(R.string.url_service)+"mappa_mondo.php";
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
    	mWebView.getSettings().setLoadsImagesAutomatically(true);
		// A plain WebViewClient keeps link navigation inside this view instead of passing it to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient()) ;
		mWebView.loadUrl(url) ;
	}
	@Override
	protected void onDestroy() {
		// The rotation restarts itself: stop it with the screen.
		time.cancel();
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mappa, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result;
	    // menu_scrivi opens WriteMessage and closes this screen. Home returns to MainActivity with
	    // CLEAR_TOP, dropping the activities above it, and also closes this screen.
	    switch (item.getItemId()) {
	    
	       case R.id.menu_scrivi:
	    	  Intent intent2 = new Intent(MappaActivity.this, WriteMessage.class);
	    	  startActivity(intent2);
	    	  finish();
	          result = true;
	            break;
	            
 	       case android.R.id.home:
 	    	  Intent intent_home = new Intent(MappaActivity.this, MainActivity.class);
 	    	  intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	    
 	    	  startActivity(intent_home);
	    	  finish();
	          result = true;
	            break;
            default:
            result = super.onOptionsItemSelected(item);
	            break;
	            
	    }
	    return result;
	}
}
