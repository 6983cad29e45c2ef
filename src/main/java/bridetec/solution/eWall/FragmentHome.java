/*
 * Runs the home screen: it builds the views, waits for a position, then shows a web map of
 * messages around that position and a count of the nearby messages fetched from a web service.
 * onCreateView starts a 2-second timer that reads latitude and longitude from the shared
 * GlobalVariable and restarts itself until both are present; it then loads the map URL into the
 * WebView and calls startRandomMessage, which posts the position on a worker thread. The reply is
 * parsed on the main thread, saved to a private file, kept in jArrPen_pens and counted within 500
 * m, which enables the read/write buttons and the seek bar. Later seek-bar moves recount the kept
 * list through raggioPensieri. When no position arrives, dialogs lead to the location settings,
 * and coming back from them runs GetPositionAsync, which asks a GPSTracker and then takes the same
 * map-and-messages path.
 */
package bridetec.solution.eWall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bridetec.solution.EmotioneWall.R;

import java.io.FileOutputStream;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {
		
	
	/**
	 * The last message list parsed by startRandomMessage, read by raggioPensieri. It stays null
	 * until a reply with messages arrives, and a later reply whose first "messaggio" is "0" leaves
	 * it unchanged.
	 */
	JSONArray jArrPen_pens;
	/** How long to wait for the connection to die until we give up */  
    private static final int TIMEOUT_MILLISEC = 10000;  
		
	private ProgressBar mActivityIndicator;
	private WebView mWebView;
	LinearLayout arealoading;
	
	/**
	 * Number of messages inside the current radius, written both by the reply handler and by the
	 * seek bar after each drag.
	 */
	int messagecount = 0;
	/**
	 * Counts the timer's polls that found no position; the dialog asking to enable location
	 * appears only when it reaches exactly 5.
	 */
	int count = 0;
	int i = 0;  
	
	private CountDownTimer timerMappa; 
	 
	// Fonts
	Typeface font;			

	/**
	 * Binds and styles the views, then starts the position timer. Any exception during setup is
	 * logged and makes the method return null, so no view is shown instead of a half-built one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		View view;
		
		 if (container == null) {
	            // No containing frame, so there is no view hierarchy to create
	            return null;
		 }
				
		view = inflater.inflate(R.layout.fragment_home_v3, container, false);	
		
		 try {			 		
			
				font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/gill_sans_light.ttf");	 			
				titlescrivi = (TextView) view.findViewById(R.id.titleScrivi);
				titleleggi = (TextView) view.findViewById(R.id.titleLeggi);
				titleloading = (TextView) view.findViewById(R.id.titleloading);
				subtitleloading = (TextView) view.findViewById(R.id.subtitleloading);
				title_emozioni = (TextView) view.findViewById(R.id.titlemessage);				
				title_metri = (TextView) view.findViewById(R.id.raggioMetri);	
				arealoading = (LinearLayout) view.findViewById(R.id.loadingArea); 
				
				titlescrivi.setTypeface(font);
				titleleggi.setTypeface(font);
				titleloading.setTypeface(font);
				subtitleloading.setTypeface(font);
				title_emozioni.setTypeface(font);	
				title_metri.setTypeface(font);
				raggioPensieri = (SeekBar) view.findViewById(R.id.raggio_pensieri);
				// May be null when the preference was never stored; the value is sent as
				// "deviceuid" in the message request.
				deviceID = getActivity().getApplicationContext().getSharedPreferences("ConnessioneWifi", Context.MODE_PRIVATE).getString("deviceid",null);
				
				buttonPensieri = (Button) view.findViewById(R.id.button2);
				buttonscrivi = (Button) view.findViewById(R.id.buttonScrivi_riga);
				nowifiText = (TextView) view.findViewById(R.id.titlenoWifi);	
				nowifiText_sub = (TextView) view.findViewById(R.id.titlenoWifisub);	
				// Uses the same view id as nowifiText_sub, so both fields refer to one TextView.
				num_message = (TextView) view.findViewById(R.id.titlenoWifisub);	
				ButtonNowifi = (ImageButton) view.findViewById(R.id.imageNonwifi);
				buttonRicarica = (ImageButton) view.findViewById(R.id.button_refresh);		
				buttonLeggiTrasp = (ImageButton) view.findViewById(R.id.buttonLeggiTrasp);
				buttonScriviTrasp = (ImageButton) view.findViewById(R.id.buttonScriviTrasp);	

				buttonLeggi = (ImageButton) view.findViewById(R.id.buttonLeggi);
				buttonScrivi = (ImageButton) view.findViewById(R.id.buttonScrivi);			
				
				buttonLeggi.setEnabled(false);
				buttonScrivi.setEnabled(false);
				raggioPensieri.setEnabled(false);				
				buttonScriviTrasp.setVisibility(View.INVISIBLE);
				
				num_message.setTypeface(font);
				nowifiText.setTypeface(font);
				nowifiText_sub.setTypeface(font);
				buttonscrivi.setTypeface(font);
				buttonscrivi.setVisibility(View.INVISIBLE);
				buttonPensieri.setTypeface(font);
				buttonPensieri.setVisibility(View.INVISIBLE);	
				
				myAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.move);   		
				
				// Replaces the field's initial instance with the Application object. This requires
				// the app's Application class to be a GlobalVariable; otherwise the cast fails and
				// the outer catch returns a null view.
				posizione = (GlobalVariable) getActivity().getApplication();	
		
				messageNum = (TextView) view.findViewById(R.id.messagenum); 
				titlehome_scrivi = (TextView) view.findViewById(R.id.titlehome_scrivi); 
				titlehome_leggi = (TextView) view.findViewById(R.id.titlehome_leggi); 
				
				// Message number setting typeface
				messageNum.setTypeface(font);
				titlehome_scrivi.setTypeface(font);
				titlehome_leggi.setTypeface(font);

				sfondoRandomMessage = (FrameLayout) view.findViewById(R.id.fragmentSondoRandomessage);		
				/*
				*  Load message in the map from the initial point
				*/ 
				mWebView = (WebView) view.findViewById(R.id.webview);	
				mActivityIndicator = (ProgressBar) view.findViewById(R.id.map_progress);
				
				// Try to get the position
				posizione.getLat();
				posizione.getLong();
				
				// Seek bar listener
				raggioPensieri.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Keeps the last progress so that onStopTrackingTouch, which receives no
					// value, can recount with it.
					int progress = 0;
					@Override
					public void onProgressChanged(SeekBar seekBar,int progressValue, boolean fromUser) {
						progress = progressValue;
						// The label is the progress plus 100, so a progress of 400 reads "500 mt"
						// and a progress of 0 reads "100 mt".
						title_metri.setText(String.valueOf(progressValue+100)+ " mt");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Recounts only the list kept from the last reply; dragging sends no new
						// request.
						messagecount = raggioPensieri(progress);	

						// Set text in system messages
						if(messagecount > 999){
							// For example, 1234 gives 1.234, whose first three characters "1.2"
							// are shown as "1.2K"; 123456 gives "123" and "123K".
							double num = messagecount/1000.0;	
							String res = String.valueOf(num).substring(0,3); 		
							// From 10000 on, "12.3" is cut to "12." and shown as "12K".
							if (res.endsWith(".")) res = res.substring(0,2);
							messageNum.setText(res+"K");
							messageNum.setTextSize(17);
						}else if(messagecount == 0){
							messageNum.setText("0");
						}else{
							if(messagecount < 10){
								messageNum.setText(String.valueOf(messagecount));
							}else{
								messageNum.setText(String.valueOf(messagecount));
							}							
						}	
					}

				});
				
				mActivityIndicator.setVisibility(View.VISIBLE);

				ConnectivityManager cm =
						(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 

				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				// iscon is set once, here. The page-finished handlers below reveal the map only
				// when it was true at creation.
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					iscon = true;
				}else{
					iscon = false;
				}

				// CountDownTimer used to ensure the location is retrieved
				timerMappa = new CountDownTimer(2000, 2000) {  
					public void onTick(long millisUntilFinished) {
						// not used
					}

					// Runs once per start, 2 s later. It either loads the map and messages or
					// restarts the timer to try again.
					@Override  
					public void onFinish() {  
						try {  
							String lati = posizione.getLat();
							String longi = posizione.getLong();
							// Both coordinates must be present; a single missing one counts as a
							// failed poll.
							if(lati != null && longi != null){
								if("1".equals(getString(R.string.debug))){
									Toast.makeText(getActivity().getApplicationContext(), "reload map", Toast.LENGTH_SHORT).show();
								}

								// The coordinates are appended to the query string as the strings
								// returned by GlobalVariable.
								String url = getString(R.string.url_service)+"mappa_pensieri.php?latitudine="+lati+"&longitudine="+longi;
								mWebView.getSettings().setJavaScriptEnabled(true);
								mWebView.setWebViewClient(new WebViewClient() {

									// A load error hides the map and the loading area and shows
									// the no-connection text and image button.
									@Override  
									public void onReceivedError(WebView view, int errorCode,  
											String description, String failingUrl)  
									{  
										super.onReceivedError(view, errorCode, description, failingUrl);  
										mWebView.setVisibility(View.GONE);
										mActivityIndicator.setVisibility(View.GONE);	
										arealoading.setVisibility(View.GONE); 
										nowifiText.setVisibility(View.VISIBLE);
										nowifiText_sub.setVisibility(View.VISIBLE);
										ButtonNowifi.setVisibility(View.VISIBLE);
										buttonscrivi.setVisibility(View.INVISIBLE);
									}  
									// Swaps the loading area for the map and the write button, but
									// only if a network was found when the view was created.
									public void onPageFinished(WebView view, String url) {
										super.onPageFinished(view, url);
										if(iscon){
											mActivityIndicator.setVisibility(View.GONE);
											arealoading.setVisibility(View.GONE);
											mWebView.setVisibility(View.VISIBLE);
											nowifiText.setVisibility(View.GONE);
											nowifiText_sub.setVisibility(View.GONE);
											ButtonNowifi.setVisibility(View.GONE);
											buttonscrivi.setVisibility(View.VISIBLE);
										}
									}									
								});  
								mWebView.loadUrl(url); 

								// Load the messages 
								startRandomMessage(lati, longi);
							}else{   
								mActivityIndicator.setVisibility(View.VISIBLE);
								arealoading.setVisibility(View.VISIBLE);    
								// With a 2 s period, the fifth failed poll, about 10 s after
								// start, triggers the dialog.
								count++;
								if(count==5){		
									AlertDialog ad = new AlertDialog.Builder(getActivity()).create();  
									ad.setCancelable(false); // This blocks the 'BACK' button  
									ad.setCanceledOnTouchOutside(false); // This blocks when clicking outside
									ad.setTitle(getActivity().getString(R.string.text_posizione_assente_title));
									ad.setMessage(getActivity().getString(R.string.text_posizione_assente));  
									// "No" resets the counter, so the dialog can appear again
									// after five more failed polls.
									ad.setButton("No", new DialogInterface.OnClickListener() {  
										@Override  
										public void onClick(DialogInterface dialog, int which) {             
											i=0;
											count=0;
											timerMappa.start();
											dialog.dismiss();
										}  
									});  
									// "Attiva" opens the location settings with request code 185,
									// which onActivityResult handles; the counter is not reset
									// here.
									ad.setButton2("Attiva", new DialogInterface.OnClickListener() {  
										@Override  
										public void onClick(DialogInterface dialog, int which) {             
											i=0;     													
											Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
											startActivityForResult(intent, 185);  
										}  
									});  									
									ad.show();  
								}
								// Restarted after every failed poll, including the one that shows
								// the dialog, so polling continues behind it.
								timerMappa.start();
							}  							
						} catch (Exception e) {  

							Log.e("Error", "Error: " + e.toString());  
						}          
					} 			
				}.start();
				
		 	} catch (Exception e) { 
		 		Log.e("Error apertura eWall", e.toString());
		 		view = null;
		 	}
		
		return view;
	}
	
	/**
	 * Counts the kept messages whose "distanza" is below the radius chosen on the seek bar. It
	 * returns 0 when no list has been kept yet or when an entry lacks "distanza".
	 */
	public int raggioPensieri(int progress){
		
		int messageNum = 0;
		try {		
			if(jArrPen_pens != null){
				for (int i=0; i < jArrPen_pens.length(); i++)  	
				{  
					JSONObject jObjectPen = jArrPen_pens.getJSONObject(i); 		       
					if(jObjectPen != null){									
						String distanza = jObjectPen.getString("distanza");						

						// The radius in metres is progress + 100, divided by 1000; a progress of
						// 400 gives 0.5.
						float raggio = Float.valueOf(progress+100)/1000;									
						// The comparison is strict, so a message exactly at the radius is not
						// counted.
						if(Float.valueOf(distanza)<raggio){
							messageNum++;
						}
					}				
				}
				return messageNum;
			}else{
				return 0;
			}			
		} catch (JSONException e) {     
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Only request code 185, coming back from the location settings, is handled; other codes do
	 * nothing beyond the superclass call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Choose what to do based on the request code
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the location settings opened by GetPositionAsync
		switch (requestCode) {
		case 185 :			
			// Waits 3 s after returning before a new GetPositionAsync asks for a position.
			new Handler().postDelayed(new Runnable(){
				public void run() {
					GetPositionAsync askposition = new GetPositionAsync();
					askposition.execute();
				} 
			}, 3000);    
			break;
		default:
			break;
		}
	}
	/*
	 * Async task to get the position
	 */
	public class GetPositionAsync extends AsyncTask<Void, Void, GPSTracker>
	{
		/**
		 * Builds the tracker off the main thread and stores it in pos as well, because
		 * onPostExecute reads pos.isGPSEnabled when null is returned.
		 */
		@Override
		protected GPSTracker doInBackground(Void... urls) {
			pos = new GPSTracker(getActivity().getBaseContext());		
			if(pos.canGetLocation){
				return pos;
			}else{
				return null;
			}		
		}
		/**
		 * Runs on the main thread with the tracker, or with null when it could not give a
		 * location.
		 */
		protected void onPostExecute(GPSTracker result) {
			if(result!=null){
				String lati = String.valueOf(result.getLocation().getLatitude());
				String longi = String.valueOf(result.getLocation().getLongitude());
				String url = getString(R.string.url_service)+"mappa_pensieri.php?latitudine="+lati+"&longitudine="+longi;
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setWebViewClient(new WebViewClient() {	

					@Override  
					public void onReceivedError(WebView view, int errorCode,  
							String description, String failingUrl)  
					{  
						super.onReceivedError(view, errorCode, description, failingUrl);  
						mWebView.setVisibility(View.GONE);
						mActivityIndicator.setVisibility(View.GONE);	
						arealoading.setVisibility(View.GONE); 
						nowifiText.setVisibility(View.VISIBLE);
						nowifiText_sub.setVisibility(View.VISIBLE);
						ButtonNowifi.setVisibility(View.VISIBLE);
						buttonscrivi.setVisibility(View.INVISIBLE);
					}  
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if(iscon){
							mActivityIndicator.setVisibility(View.GONE);
							arealoading.setVisibility(View.GONE);
							mWebView.setVisibility(View.VISIBLE);
							nowifiText.setVisibility(View.GONE);
							nowifiText_sub.setVisibility(View.GONE);
							ButtonNowifi.setVisibility(View.GONE);
							buttonscrivi.setVisibility(View.VISIBLE);
						}
					}						
				});  
				mWebView.loadUrl(url);     
				// Load the messages 
				startRandomMessage(lati, longi);
			}
			else{
				// Separates the case where GPS is on but no fix was found from the case where
				// location is off.
				if(pos.isGPSEnabled){
					// Service to retrieve the position started but the position is not retrieved
					/*
					 *  Dialog to warn the user about location not found
					 */
					AlertDialog ad = new AlertDialog.Builder(getActivity()).create();  
					ad.setCancelable(false); // This blocks the 'BACK' button  
					ad.setCanceledOnTouchOutside(false); // This blocks when clicking outside
					ad.setTitle(getActivity().getString(R.string.getposition_title));
					ad.setMessage(getActivity().getString(R.string.getposition_text));  
					// Retry starts a new task, because an AsyncTask instance can be executed only
					// once.
					ad.setButton(getActivity().getString(R.string.riprova), new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Try again to get the position
							GetPositionAsync askposition = new GetPositionAsync();
							askposition.execute();
						}  
					});  
					// Close finishes the activity and then ends the whole process.
					ad.setButton2(getActivity().getString(R.string.fragment_home_chiudi), new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {             
							getActivity().finish();
							System.exit(0);
						}  
					});  
					ad.show();  
				}else{
					// Ask to enable GPS
					AlertDialog ad = new AlertDialog.Builder(getActivity()).create();  
					ad.setCancelable(false); // This blocks the 'BACK' button  
					ad.setCanceledOnTouchOutside(false); // This blocks when clicking outside
					ad.setTitle(getActivity().getString(R.string.text_posizione_assente_title));
					ad.setMessage(getActivity().getString(R.string.text_posizione_assente));  
					ad.setButton("No", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {   
							dialog.dismiss();
						}  
					});  

					ad.setButton2("Attiva", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {
							// Returning from the settings lands in onActivityResult, which starts
							// another GetPositionAsync after 3 s.
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 185);  
						}  
					});  									
					ad.show();  
				}							
			}	
		}
	}

	

	/**
	 * A WebViewClient that swaps the map for the no-connection views on error and shows the map on
	 * page finish. Unlike the inline clients, it does not check iscon and does not touch the write
	 * button.
	 */
	public class myWebClient extends WebViewClient  
	{  

		@Override  
		public void onReceivedError(WebView view, int errorCode,  
				String description, String failingUrl)  
		{  
			super.onReceivedError(view, errorCode, description, failingUrl);  
			mWebView.setVisibility(View.GONE);
			nowifiText.setVisibility(View.VISIBLE);
			nowifiText_sub.setVisibility(View.VISIBLE);
			ButtonNowifi.setVisibility(View.VISIBLE);
		}  

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mActivityIndicator.setVisibility(View.GONE);
			arealoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			nowifiText.setVisibility(View.GONE);
			nowifiText_sub.setVisibility(View.GONE);
			ButtonNowifi.setVisibility(View.GONE);
		}
	}  

	/**
	 * Fetches the messages around the given coordinates and updates the count label, the buttons
	 * and the seek bar. It must be called with the fragment attached, because getActivity() is
	 * read at call time and the reply is posted back through that activity.
	 */
	public void startRandomMessage(final String lati, final String longi){

		// Get the messages around the position, on a thread of its own: both callers, the timer's
		// onFinish and onPostExecute, run on the main thread. The answer is shown on the main thread.
		final Activity activity = getActivity();
		// The activity is captured before the thread starts, so the UI callbacks use it even if
		// getActivity() changes later.
		new Thread(new Runnable() {
		@Override
		public void run() {
		try{
			// setThreadPolicy applies only to the thread that calls it, so this relaxes the rules
			// for this worker alone.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpParams httpParams = new BasicHttpParams();  
			HttpClient client = new DefaultHttpClient(httpParams); 			

			// Set timeout connection 
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);  
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC); 

			// The form-encoded body carries five fields: device id, the search flag "1", latitude,
			// longitude and the user id from GlobalVariable.
			HttpPost requestPensieri = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("deviceuid", deviceID)); 
			nameValuePairs.add(new BasicNameValuePair("ricerca", "1"));
			nameValuePairs.add(new BasicNameValuePair("latitudine", lati));   
			nameValuePairs.add(new BasicNameValuePair("longitudine",longi)); 
			nameValuePairs.add(new BasicNameValuePair("idutente",posizione.getIdUtente())); 			
			requestPensieri.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 
			// Network and timeout failures throw here and reach the outer catch, which shows the
			// no-connection toast.
			HttpResponse responsePensieri = client.execute(requestPensieri);
			HttpEntity entity = responsePensieri.getEntity();
			// Convert response to string
			
			if (entity != null) {				
				final String result = RestClient.convertStreamToString(entity.getContent());	
				activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				try{
				// The reply must be a JSON array; its first element's "messaggio" equal to "0"
				// marks that no messages were found.
				JSONArray jArr = new JSONArray(result);	
				JSONObject jObject = jArr.getJSONObject(0); 
				String message = jObject.getString("messaggio");
				// Rewritten on every reply: it holds "0" when no messages were found, otherwise
				// the whole JSON text.
				FileOutputStream fos = getActivity().openFileOutput("pensieri_attorno", Context.MODE_PRIVATE);
				fos.write((message.equals("0") ? "0" : result).getBytes());
				fos.close();

				// Get the number of the messages
				if(!message.equals("0")){			
					JSONArray jArrPen = new JSONArray(result);	
					// Kept so that later seek-bar moves can recount without a new request.
					jArrPen_pens = new JSONArray(result);	
					int messageNum = 0;
					for (int i=0; i < jArrPen.length(); i++){  
						JSONObject jObjectPen = jArrPen.getJSONObject(i); 		       
						if(jObjectPen != null){									
							String distanza = jObjectPen.getString("distanza");

							// Default range is 500mt
							float raggio = Float.valueOf(500)/1000;									
							if(Float.valueOf(distanza)<raggio){
								messageNum++;
							}
						}				
					}
					messagecount = messageNum;
				}else{
					messagecount = 0;
				}

				// Set text in system messages
				if(messagecount > 999){
					// For example, 2500 gives "2.5" and "2.5K"; 10500 gives "10." and then "10",
					// shown as "10K".
					String divi = String.valueOf(messagecount/1000.0); 
					String res = divi.substring(0, 3); 
					if (res.endsWith(".")) res = res.substring(0,2);
					messageNum.setText(res+"K");
					messageNum.setTextSize(17);
					buttonPensieri.setVisibility(View.VISIBLE);
					buttonLeggiTrasp.setVisibility(View.VISIBLE);
					// Reading, writing and the seek bar stay disabled from onCreateView until a
					// response has been parsed here. A failed request leaves them disabled and says
					// that the connection is missing.
					buttonLeggi.setEnabled(true);
					buttonScrivi.setEnabled(true);
					raggioPensieri.setEnabled(true);
				}else{
					if(messagecount == 0){
						messageNum.setText("0");
						// With no messages, the read-messages button is removed from the layout,
						// while reading and writing are still enabled.
						buttonPensieri.setVisibility(View.GONE);
						buttonLeggiTrasp.setVisibility(View.VISIBLE);
						buttonLeggi.setEnabled(true);
						buttonScrivi.setEnabled(true);
						raggioPensieri.setEnabled(true);
					}else{
						if(messagecount < 10){
							buttonPensieri.setVisibility(View.VISIBLE);
							buttonLeggiTrasp.setVisibility(View.VISIBLE);
							buttonLeggi.setEnabled(true);
							buttonScrivi.setEnabled(true);
							raggioPensieri.setEnabled(true);
							messageNum.setText(String.valueOf(messagecount));
						}else{
							buttonPensieri.setVisibility(View.VISIBLE);
							buttonLeggiTrasp.setVisibility(View.VISIBLE);
							buttonLeggi.setEnabled(true);
							buttonScrivi.setEnabled(true);
							raggioPensieri.setEnabled(true);
							messageNum.setText(String.valueOf(messagecount));
						}							
					}					
				}			
				}catch(Throwable ex){
					Toast.makeText(activity, activity.getString(R.string.fragment_home_nowifi), Toast.LENGTH_LONG).show();
				}
				}
				});
			}			
		}catch(Throwable ex){
			activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, activity.getString(R.string.fragment_home_nowifi), Toast.LENGTH_LONG).show();
			}
			});
		}
		}
		}).start();
	}
	
	/**
	 * These lifecycle overrides only call the superclass; the position timer is stopped in
	 * onDestroy.
	 */
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();		
		
	}

	@Override
	public void onPause() {		
		super.onPause();	
	}

	@Override
	public void onStop() {
		super.onStop();		
	}

	@Override
	public void onDestroy() {
		// The position poll restarts itself until a position is found: stop it with the screen.
		if (timerMappa != null) {
			timerMappa.cancel();
		}
		super.onDestroy();
	}


	/**
	 * Opens WriteMessage with no extras; the View parameter is not read.
	 */
	public void scriviMessaggio(View view){		
		Intent intent = new Intent(getActivity(), WriteMessage.class);
		startActivity(intent);
	}
	/**
	 * Opens Bacheca only when GlobalVariable reports a login; otherwise a toast says that a login
	 * is needed.
	 */
	public void BachecaUtente(View view){		
		if(posizione.checklogin()){
			Intent intent = new Intent(getActivity(), Bacheca.class);
			startActivity(intent);
		}else{
			Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.fragment_home_loginNecessario), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Opens ImpostazioniActivity with no extras.
	 */
	public void Impostazioni(View view){		
		Intent intent = new Intent(getActivity(), ImpostazioniActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows whatever Dialog was handed to it through setDialog.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		// Class property to hold a dialog
		private Dialog mDialog = null;
		/**
		 * Must be called before the fragment is shown; otherwise onCreateDialog returns null.
		 */
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Returns the Dialog property as the output of onCreateDialog
			return mDialog;
		}
	}



	String deviceID ;	
	/**
	 * True when a network was connected or connecting when the view was created; it is never
	 * updated afterwards.
	 */
	boolean iscon;
	TextView messageNum;
	TextView titlehome_scrivi;
	TextView titlehome_leggi;
	ImageButton ButtonNowifi;
	TextView nowifiText;
	TextView nowifiText_sub;
	TextView titleloading;
	TextView subtitleloading;
	TextView num_message;
	FrameLayout sfondoRandomMessage;
	ImageButton buttonLeggi;
	ImageButton buttonScrivi;
	ImageButton buttonLeggiTrasp;
	ImageButton buttonScriviTrasp;
	ImageButton buttonRicarica;	
	TextView titlescrivi;
	TextView titleleggi;
	Button button_share;
	Animation myAnimation;
	SeekBar raggioPensieri;	
	TextView title_emozioni;
	TextView title_metri;
	Button buttonPensieri;	
	Animation outsideAnim;
	Animation insideAnim;
	Button buttonscrivi;	
	/**
	 * This initial instance is replaced in onCreateView by the Application object, which holds the
	 * position and the login state.
	 */
	public GlobalVariable posizione = new GlobalVariable();
	/**
	 * Written by GetPositionAsync.doInBackground and read in its onPostExecute when no location
	 * came back.
	 */
	GPSTracker pos;


	
	//Geolocation VAR
	protected LocationManager locationManager;
	boolean mUpdatesRequested = false;	
	//Preferences
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;


}
