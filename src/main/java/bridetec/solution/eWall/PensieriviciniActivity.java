/*
 * Shows the thoughts posted near the user as a list narrowed by a radius slider, and lets a
 * logged-in user vote on, save, comment on, translate, share and inspect each one. Rows first come
 * from a cached JSON file read in onCreate. Each resume replaces them through a server search in
 * AggiornaPensieri. Both paths fill PensieriList, and raggioPensieri copies the rows closer than
 * the chosen radius into PensieriRaggio, which backs the main list through ThinkAdapter. Votes and
 * saved flags change on screen first and on the server after. When nothing is in range, one
 * placeholder row fills the list and messagecount is zero, which several methods check to disable
 * actions.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings.Secure;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.TouchImage.TouchImageView;
import bridetec.solution.eWall.component.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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

public class PensieriviciniActivity extends Activity {
	
	/**
	 * Adapter of the comment dialog; showCommenti builds a new one over PensieriCommento every
	 * time the dialog opens.
	 */
	ThinkAdapter adapterCommenti;
	/**
	 * Same application object as checklog: both are the GlobalVariable instance that answers login
	 * checks and holds the user id and last coordinates.
	 */
	GlobalVariable posizione;
	private TextView datapens;
	ImageButton ImageUser;
	TextView messagenum;
	TextView titlemessagenum;
	/**
	 * Every row of the last load, from the cache file or the server search, before any radius
	 * filter; raggioPensieri only reads it.
	 */
	private ArrayList<PensieroRiga> PensieriList;
	/**
	 * Comments of the thought whose comments were last requested. AsyncLeggiCommenti appends to it
	 * and closing the comment dialog empties it, so the vote buttons of a comment row find that
	 * row here by position.
	 */
	private ArrayList<PensieroRiga> PensieriCommento;
	/**
	 * Rows of PensieriList within the current radius, or the single placeholder row when none are.
	 * It backs the main list, so its indexes are the positions the row listeners receive.
	 */
	private ArrayList<PensieroRiga> PensieriRaggio;
	private RelativeLayout pensieroSel;
	private TextView pensiero;
	private TextView usersel;
	private GlobalVariable checklog;
	String deviceuid;
	/**
	 * Facebook SDK helper. Each lifecycle method below forwards to it so a share dialog tracked in
	 * the share listener can be completed in onActivityResult.
	 */
	private UiLifecycleHelper uiHelper;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;
	Dialog DialogCommenti;
	private ListView listViewCommenti;
	private ListView listViewPensieri;
	private ListView listViewMipiace;
	/**
	 * Connection and socket timeout for every HttpClient request in this activity: 10000 ms, ten
	 * seconds.
	 */
	private static final int TIMEOUT_MILLISEC = 10000;
	/**
	 * Rows within the radius after the last filter, or zero when only the placeholder is shown.
	 * The adapter, the list click listener and the counter text all branch on it.
	 */
	int messagecount;
	SeekBar raggioPensieri;
	TextView raggioMetri;
	/**
	 * Id of the thought whose comments were last requested; showCommenti hands it to the dialog's
	 * write button so a reply goes to that thought.
	 */
	String idParent;
	/**
	 * Comment button of the row that started AsyncLeggiCommenti; the task disables it while
	 * loading and enables it again when it ends.
	 */
	Button btn_leggiCommenti;
	/**
	 * Voters of one thought as maps with idfacebook, username and voto keys. It is filled on a
	 * worker thread, shown by showMipiace and cleared when the voters dialog closes.
	 */
	ArrayList<HashMap<String,Object>> listMipiace = new ArrayList<HashMap<String,Object>>();
	private Context ctx = this;
	private WebView mWebView;
	Typeface font;
	Dialog DialogMipiace;
	/**
	 * Text of the cache file read in onCreate; the literal 0 marks an empty result.
	 */
	private String jsonPensieri;
	private static final List<String> PERMISSIONS =
	        Arrays.asList("publish_actions");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pensierivicini);
		// The helper must receive onCreate with the saved state before any Facebook dialog is
		// used, or pending share calls are lost across recreation.
		uiHelper = new UiLifecycleHelper(this, null);
	    uiHelper.onCreate(savedInstanceState);	
	    font = Typeface.createFromAsset(getAssets(),"fonts/gill_sans_light.ttf");
	    ActionBar ab = getActionBar();
	    // The title text is passed as Spanned from an HTML font tag so it shows in white on the
	    // red bar.
	    ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
	    ab.setHomeButtonEnabled(true);
	    ab.setDisplayHomeAsUpEnabled(true);
    	ab.setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.title_activity_leggi)+"</font>"));
		listViewPensieri = (ListView)findViewById(R.id.Pensierivicini_list);
	    pensieroSel = (RelativeLayout)findViewById(R.id.Pensiero_inlist);
	    raggioPensieri = (SeekBar)findViewById(R.id.raggio_pensieri);
	    raggioMetri = (TextView)findViewById(R.id.raggioMetri);
	    messagenum = (TextView)findViewById(R.id.messagenum);
	    titlemessagenum = (TextView)findViewById(R.id.titlemessage);
	    raggioMetri.setTypeface(font);
	    messagenum.setTypeface(font);
	    titlemessagenum.setTypeface(font);
	    posizione = (GlobalVariable) getApplication();
	    // This comment dialog is replaced by a new one each time showCommenti runs; only the
	    // voters dialog built below is reused.
	    DialogCommenti = new Dialog(PensieriviciniActivity.this);
		DialogCommenti.setCanceledOnTouchOutside(false);
		DialogCommenti.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogCommenti.setContentView(R.layout.custom_dialog_commenti);
		Button button = (Button) DialogCommenti.findViewById(R.id.dialogButtonClose);
		// Built once and reused: showMipiace only swaps its adapter and shows it again.
		DialogMipiace = new Dialog(PensieriviciniActivity.this);
		DialogMipiace.setCanceledOnTouchOutside(false);
		DialogMipiace.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogMipiace.setContentView(R.layout.custom_dialog_mipiace);
		Button dialogButton = (Button) DialogMipiace.findViewById(R.id.dialogButtonClose);
		ImageButton button1 = (ImageButton)DialogMipiace.findViewById(R.id.buttonUserTransp);
		listViewMipiace = (ListView)DialogMipiace.findViewById(R.id.mipiace_list);
		// Tapping a voter opens the app-scoped Facebook profile built from the idfacebook value at
		// the same position in listMipiace.
		listViewMipiace.setOnItemClickListener(new  OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	    		String idface = listMipiace.get(position).get("idfacebook").toString();
	    		String urluserpage = "http://www.facebook.com/app_scoped_user_id/" + idface;
	    		Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(urluserpage));  
				startActivity(intent);
	    	}
	    	});
	    dialogButton.setTypeface(font);
	    dialogButton.setText(getResources().getString(R.string.fragment_home_chiudi));
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the list here means the next voter request starts from nothing, even
				// though the worker thread also clears it before filling.
				listMipiace.clear();
				DialogMipiace.dismiss();
			}
		});
 		// The list starts visible and the detail panel hidden; the list's item click swaps them
 		// and IndietroList swaps them back.
 		listViewPensieri.setVisibility(View.VISIBLE);
	    pensieroSel.setVisibility(View.GONE);
	    pensiero = (TextView)findViewById(R.id.Pensiero_selez);
	    usersel = (TextView)findViewById(R.id.user_Pensiero_selez);
	    datapens = (TextView)findViewById(R.id.riga_data);
	    ImageUser = (ImageButton)findViewById(R.id.imageViewUser);
	    pensiero.setTypeface(font);
	    usersel.setTypeface(font);
	    // ANDROID_ID identifies this device in every request sent to the service and is stored in
	    // each row built here.
	    deviceuid = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		checklog = (GlobalVariable) getApplication();
		ctx = this;
		PensieriList= new ArrayList<PensieroRiga>();
		PensieriRaggio= new ArrayList<PensieroRiga>();
		PensieriCommento= new ArrayList<PensieroRiga>();
	    // Reads the last nearby search cached in the pensieri_attorno file so the list has content
	    // before the server search started in onResume returns. A missing file, bad JSON or a
	    // missing key all land in the catch, which only shows a toast.
	    try{
	    	FileInputStream fis = openFileInput("pensieri_attorno");
	    	// The buffer is sized by available(), and each successful read turns the whole buffer
	    	// into the string.
	    	byte[] dataArray = new byte[fis.available()];
	    	while (fis.read(dataArray) != -1) {
	    		jsonPensieri = new String(dataArray);
	    	}
	    	fis.close();
	    	// A cache holding just 0 means the last search found nothing, so no JSON is parsed.
	    	if (!jsonPensieri.equals("0")){
	    		JSONArray jArr = new JSONArray(jsonPensieri);
	    		// Each object becomes one PensieroRiga; every key read here must be present, or
	    		// getString throws and the rest of the rows are skipped through the catch.
	    		for (int i=0; i < jArr.length(); i++) {
	    			JSONObject jObject = jArr.getJSONObject(i); 
	    			if (jObject!=null){
	    				String votato = jObject.getString("voto");
	    				String pensiero = jObject.getString("messaggio");
	    				String votipos = jObject.getString("voto+");
	    				String votineg = jObject.getString("voto-");
	    				String username = jObject.getString("username");
	    				String userid = jObject.getString("idutente");
	    				String idmess = jObject.getString("idmess");
	    				String salvato = jObject.getString("salva");
	    				String colore = jObject.getString("colore");
	    				String data = jObject.getString("data");
	    				String idfb = jObject.getString("idfacebook");
	    				String indirizzo = jObject.getString("indirizzo");
	    				String distanza = jObject.getString("distanza");
	    				String lat = jObject.getString("latitudine");	
	    				String lon = jObject.getString("longitudine");	
	    				String commenti = jObject.getString("commenti");	
	    				String temp = jObject.getString("temp");	
	    				String image = jObject.getString("immagine");	
	    				String tipo = jObject.getString("tipo");	
	    				// The last argument is the translated flag; every row starts at 0, which
	    				// getView and the translate button test.
	    				PensieriList.add(new PensieroRiga(username,pensiero,votato,votipos,votineg,deviceuid,userid,idmess,salvato,indirizzo,colore,data,idfb,distanza,lat,lon,commenti,temp,image,tipo,"0"));
	    			}
	    		}
	    		// Filters with progress 400, a radius of (400 + 100) / 1000 = 0.5, the value
	    		// behind the 500 mt label the slider shows at that progress; the call also
	    		// installs the adapter and sets the counter.
	    		messagecount = raggioPensieri(400);
	    	}else{
	    		messagecount = 0;
	    	}
	    	// Counts above 999 show in thousands: 1234 gives 1.234, cut to 1.2, so 1.2K; 12345
	    	// gives 12.345, cut to 12., the trailing dot is dropped for 12K; 123456 gives 123K.
	    	// The smaller text size makes room for the K.
	    	if (messagecount>999){
	    		String divi = String.valueOf(messagecount/1000.0);
	    		String res = divi.substring(0,3);
	    		if (res.endsWith(".")) res = res.substring(0,2);
	    		messagenum.setText(res+"K");
	    		messagenum.setTextSize(17);
	    	}else if(messagecount==0){
	    		PensieriRaggio.clear();
	    		PensieriRaggio.add(new PensieroRiga("message_nopensieri",getString(R.string.activity_pensierivicini_nopensieri),"1","0","0",deviceuid,"1","1","1","","cc0200","","0","0","","","0","0","0","0","0"));
	    		messagenum.setText(String.valueOf(PensieriRaggio.size()));
	    		ThinkAdapter adapterraggio= new ThinkAdapter(this, R.layout.riga_pensiero, PensieriRaggio);
	    		listViewPensieri.setClickable(true);
	    		listViewPensieri.setAdapter(adapterraggio);
	    	}else{
	    		messagenum.setText(String.valueOf(messagecount));	
	    	}
	    }catch(final Throwable e){
	    	Toast.makeText(this, "Connessione internet debole.", Toast.LENGTH_LONG).show();
	    }
	    // With real rows, a tap fills the detail panel from PensieriRaggio at the same position
	    // and hides the list. With only the placeholder, a tap opens WriteMessage marked as coming
	    // from the reading screen.
	    listViewPensieri.setOnItemClickListener(new  OnItemClickListener() {
          	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          		  if (messagecount>0) {
          			  PensieroRiga pensieroSelect = PensieriRaggio.get(position);
                      listViewPensieri.setVisibility(View.GONE);
                      pensieroSel.setVisibility(View.VISIBLE);
          			  pensiero.setText(pensieroSelect.getPensiero_testo());
          			  usersel.setText(pensieroSelect.getUsername());
          			  // Colour 0 means none was chosen and falls back to grey; any other value is
          			  // a hex RGB string without the hash, such as cc0200, so parseColor gets
          			  // #cc0200.
          			  if(pensieroSelect.getColore().equals("0")){
          				  pensiero.setTextColor(Color.parseColor("#808080"));
          				  usersel.setTextColor(Color.parseColor("#808080"));
          			  }else{
          				  pensiero.setTextColor(Color.parseColor("#"+pensieroSelect.getColore()));
          				  usersel.setTextColor(Color.parseColor("#"+pensieroSelect.getColore()));
          			  }
          		  } else{
          			Intent intent2 = new Intent(PensieriviciniActivity.this, WriteMessage.class);
 					intent2.putExtra("from", "leggi");
 					startActivity(intent2);
          		  }
          	  }
           	});
	    raggioPensieri.setOnSeekBarChangeListener(
	            new SeekBar.OnSeekBarChangeListener() {
	              // Remembers the last value so filtering runs once when the drag ends, not on
	              // every step.
	              int progress = 0;          
	              @Override
	              public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
	                    progress = progressValue ;
	                    // The label adds 100, so slider value 0 reads 100 mt and the radius used
	                    // by raggioPensieri never goes below 0.1.
	                    raggioMetri.setText(String.valueOf(progressValue+100)+" mt");
	              	  } 
	              @Override
	              public void onStartTrackingTouch(SeekBar seekBar) {
	              }   
	              @Override
	              public void onStopTrackingTouch(SeekBar seekBar) {
	            	  // raggioPensieri rebuilds PensieriRaggio and the adapter; the counter text
	            	  // is then set by the same rules as in onCreate.
	            	  messagecount = raggioPensieri(progress);
	            	  if(messagecount>999){
	            		  double num = messagecount/1000.0;
		        	        String divi = String.valueOf(num);
		        	        String res = divi.substring(0,3);
		        	        if (res.endsWith(".")) res = res.substring(0,2);
		        	        messagenum.setText(res+"K");
		        	        messagenum.setTextSize(17);
	            	  }else if(messagecount==0){
		        	        messagenum.setText("1");
		        	        NoPenListAggiorna();
	            	  }else if(messagecount<10){
	            		  messagenum.setText(String.valueOf(messagecount));	        	        		    
	            	  }else{
	            		  messagenum.setText(String.valueOf(messagecount));
	            	  }
	            	  }
	              });
	   
	}
	/**
	 * Replaces the filtered rows with the single placeholder row and a new adapter. The
	 * placeholder's username message_nopensieri, Facebook id 0 and type 0 steer getView into the
	 * branch that shows the app icon and disables the actions.
	 */
	private void NoPenListAggiorna(){
		PensieriRaggio.clear();
		PensieriRaggio.add(new PensieroRiga("message_nopensieri",getString(R.string.activity_pensierivicini_nopensieri),"1","0","0",deviceuid,"1","1","1","","cc0200","","0","0","","","0","0","0","0","0"));
		ThinkAdapter adapterraggio= new ThinkAdapter(this, R.layout.riga_pensiero, PensieriRaggio);
		listViewPensieri.setClickable(true);
		listViewPensieri.setAdapter(adapterraggio);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Lets the Facebook helper finish a share dialog started through trackPendingDialogCall;
	    // success and failure are only logged.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	    // Runs on every resume, including the first after onCreate and each return from another
	    // screen, so the cached rows are soon replaced by the server's.
	    AggiornaPensieri();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	/**
	 * Must run on the UI thread; the voters thread posts it with runOnUiThread. A new adapter is
	 * built over the given list and the shared voters dialog is shown.
	 */
	public void showMipiace( ArrayList<HashMap<String,Object>> listMipiace) {
		AdapterMipiace adapt = new AdapterMipiace(getApplicationContext(),listMipiace);
		listViewMipiace.setClickable(true);
		listViewMipiace.setAdapter(adapt);
		adapt.notifyDataSetChanged();
	    DialogMipiace.show();
	  }
		/**
		 * Adapter for the voters dialog: each row shows a name, a whole or broken heart for the
		 * vote, and a Facebook picture or the name's first letter.
		 */
		public class AdapterMipiace extends ArrayAdapter<HashMap<String,Object>> {
			private final Context context;
			private final ArrayList<HashMap<String,Object>> values;
			Typeface font;
			RigaMipiace MipiaceRiga;
			public ImageLoader imageLoader;
			
			public AdapterMipiace(Context context, ArrayList<HashMap<String,Object>> values) {
				super(context, R.layout.riga_mipiace,values);
				this.context = context;
				this.values = values;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A row is inflated on every call, without reusing convertView; any exception
				// while binding makes this call return null for that row.
				View rowView = null;
				try {
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.riga_mipiace, parent, false);
				final ImageView imageViewuser = (ImageView) rowView.findViewById(R.id.imageViewUser);
				final ImageView imageViewcuore = (ImageView) rowView.findViewById(R.id.cuore_mipiace);
				final ImageButton buttonuser = (ImageButton) rowView.findViewById(R.id.buttonUserTransp);
				TextView username = (TextView) rowView.findViewById(R.id.riga_username);
				TextView textUser = (TextView) rowView.findViewById(R.id.myImageViewText);
				  // Set custom typeface
		        font = Typeface.createFromAsset(context.getAssets(), "fonts/gill_sans_light.ttf");
				username.setTypeface(font);
				textUser.setTypeface(font);
				// Names of 22 characters or more are cut to 19 plus two dots, so a 25-character
				// name shows as 21 characters.
				if(values.get(position).get("username").toString().length()<22){
					username.setText(values.get(position).get("username").toString());
				}else{
					username.setText(values.get(position).get("username").toString().substring(0,19)+"..");
				}
				final String idface =values.get(position).get("idfacebook").toString();
	    		final String voto =values.get(position).get("voto").toString();
	    		// Id 0 marks a voter without Facebook, and the tap then does nothing; otherwise
	    		// the profile opens in a browser and a failure to start it is only logged.
	    		buttonuser.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!idface.equals("0")) {
							String urluserpage = "http://www.facebook.com/app_scoped_user_id/" + idface;
							Intent intent = new Intent();
						    intent.setAction(Intent.ACTION_VIEW);
						    intent.addCategory(Intent.CATEGORY_BROWSABLE);
						    intent.setData(Uri.parse(urluserpage));
							try {   
							    startActivity(intent);   
							} catch (Exception e) {
							    e.printStackTrace();
							}  
						}
					}
				});
	    		// Vote 1 is a positive vote and shows the red heart; every other value shows the
	    		// broken heart.
	    		if (voto.equals("1")) {
	    			imageViewcuore.setImageResource(R.drawable.cuore_red);
				}else{
					imageViewcuore.setImageResource(R.drawable.cuore_grey_broken_full);
				}
	    		

				// Facebook voters get their picture from the service's facebook folder, named by
				// id; others get the mail icon with the first letter of the name, which needs a
				// name of at least one character.
				if (!idface.equals("0")) {
					String urluserPic = getString(R.string.url_service)+"facebook/"+idface+".jpg";
					imageLoader = new ImageLoader(context);
		    		imageLoader.DisplayImage(urluserPic, imageViewuser);
		    		textUser.setText("");
				}else{
					imageViewuser.setImageResource(R.drawable.user_mail);
					String iniz = values.get(position).get("username").toString().substring(0,1);
					textUser.setText(iniz);
				}
			}
			catch(Exception e){
				Log.d("Load-roaw:",e.toString());
				rowView = null;
			}
				return rowView;	
			}
		}
	/**
	 * Binds PensieroRiga rows for the main list and for the comment dialog, and wires every row
	 * button. Rows whose commento field equals commento are comments: they hide the comment bar
	 * and share area, and the vote buttons look them up in PensieriCommento instead of
	 * PensieriRaggio. Listeners capture the row position and reload pensieroRiga from it, since
	 * that field is shared by getView and all listeners.
	 */
	public class ThinkAdapter extends ArrayAdapter<PensieroRiga> {
		private int resource;
		private LayoutInflater inflater;
		private static final int TIMEOUT_MILLISEC = 10000;
		/**
		 * Id of the logged-in user, refreshed in each getView before the save star is chosen; the
		 * save listener compares against this stored value.
		 */
		String utenteid;
		String idpensiero;
		/**
		 * Row being bound or acted on; getView and every listener overwrite it, so each listener
		 * reloads it for its own position before use.
		 */
		PensieroRiga pensieroRiga;
		TextView votoNeg, votoPos;
		String votoN, votoP, voto, testoPensiero;
		private Context context;
		/**
		 * One image loader per adapter, shared by every row for author pictures.
		 */
		ImageLoader userPicload;
		
		List<PensieroRiga> pensiero = new ArrayList<PensieroRiga>();
		public ThinkAdapter(Context ctx, int resourceId, List<PensieroRiga> objects) {
			super(ctx, resourceId, objects);
			userPicload = new ImageLoader(ctx);
			resource = resourceId;
			inflater = LayoutInflater.from(ctx);
			context= ctx;
		}
		
		/**
		 * Keeps one inflated row's views in its tag so a recycled row skips the findViewById
		 * calls.
		 */
		public class ViewHolder{
			TextView username, testopensiero, voto_plus, voto_minus, datapensiero,usermailText;
			ImageView userImage;
			RelativeLayout row;
			TextView num_utentiEmozionati;
			TextView continuLeggere;
			TextView indirizzo;
			ImageView tempIcon;
			FrameLayout areaCondividi;
			Button btn_LeggiCommenti, btn_ScriviCommento, btn_Traduci;
			ImageButton buttonMinus, buttonPlus, buttonSalva, buttonpoi, shareButton, userButton, userlikeButton;
			ImageButton image;
			ImageView minusimage, plusimage, salvaimage;
			ProgressBar progress;
			LinearLayout rigaCommenti;
		}
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent){
	        pensieroRiga = getItem(position); 
	        ViewHolder holder;
	        // A recycled row keeps its holder and whatever state the last bind left, so each view
	        // state set below has to be set again by every branch that can reach it.
	        if(convertView == null){
	        	holder = new ViewHolder();
	        	convertView = inflater.inflate(R.layout.riga_pensiero, null);
	            holder.username = (TextView)convertView.findViewById(R.id.riga_username_pensiero);
	            holder.username.setTypeface(font);
	            holder.indirizzo = (TextView)convertView.findViewById(R.id.riga_luogo);
	            holder.indirizzo.setTypeface(font);
	            holder.num_utentiEmozionati = (TextView)convertView.findViewById(R.id.riga_emoziona);
	            holder.username.setTypeface(font);
	            holder.testopensiero = (TextView)convertView.findViewById(R.id.riga_pens);
	            holder.continuLeggere = (TextView)convertView.findViewById(R.id.riga_continua);
	            holder.continuLeggere.setTypeface(font);
	            holder.testopensiero.setTypeface(font);
	            holder.datapensiero = (TextView)convertView.findViewById(R.id.riga_data);
	            holder.datapensiero.setTypeface(font);
	            holder.voto_plus = (TextView)convertView.findViewById(R.id.voto_plus);
	            holder.voto_plus.setTypeface(font);
	            holder.voto_minus = (TextView)convertView.findViewById(R.id.voto_minus);
	            holder.voto_minus.setTypeface(font);
	            holder.buttonMinus = (ImageButton)convertView.findViewById(R.id.buttonMinusTransp);
	            holder.minusimage = (ImageView)convertView.findViewById(R.id.buttonMinus);
	            holder.buttonPlus = (ImageButton)convertView.findViewById(R.id.buttonPlusTransp);
	            holder.userButton = (ImageButton)convertView.findViewById(R.id.buttonUserTransp);
	            holder.userlikeButton = (ImageButton)convertView.findViewById(R.id.buttonEmozionaTransp);
	            holder.shareButton = (ImageButton)convertView.findViewById(R.id.buttonCondividiTransp);
	            holder.plusimage = (ImageView)convertView.findViewById(R.id.buttonPlus);
	            holder.buttonSalva = (ImageButton)convertView.findViewById(R.id.buttonSalvaTransp);
	            holder.buttonpoi = (ImageButton)convertView.findViewById(R.id.buttonMappaTransp);
	            holder.userImage = (ImageView)convertView.findViewById(R.id.imageViewUser);
	            holder.salvaimage = (ImageView)convertView.findViewById(R.id.buttonSalva);
	            holder.btn_ScriviCommento = (Button)convertView.findViewById(R.id.buttonScriviCommento);
	            holder.btn_LeggiCommenti = (Button)convertView.findViewById(R.id.buttonLeggiCommenti);
	            holder.rigaCommenti= (LinearLayout)convertView.findViewById(R.id.rigaCommenti);
	            holder.areaCondividi= (FrameLayout)convertView.findViewById(R.id.areaCondividi);
	            holder.tempIcon= (ImageView)convertView.findViewById(R.id.imageViewTempo);
	            holder.usermailText= (TextView)convertView.findViewById(R.id.myImageViewText);
	            holder.usermailText.setTypeface(font);
	            holder.btn_Traduci= (Button)convertView.findViewById(R.id.buttontraduci);
	            holder.progress=(ProgressBar)convertView.findViewById(R.id.splash_progress);
	            holder.image=(ImageButton)convertView.findViewById(R.id.imageButton);
	            convertView.setTag(holder);
	            }
	        else{
	        holder =  (ViewHolder)convertView.getTag();
	        }
	        
	        if(pensieroRiga != null){
	        	// Image flag 0 hides the photo button; any other value means a photo can be
	        	// fetched under the thought's id.
	        	if (pensieroRiga.getImage().equals("0")){
	        		holder.image.setVisibility(View.GONE);
	        	}else{
	        		holder.image.setVisibility(View.VISIBLE);
	        	}
	        	holder.username.setText(pensieroRiga.getUsername());
	        	// A translated row shows the translated-by label in place of the address.
	        	if (pensieroRiga.getTradotto().equals("0")) {
	        		holder.indirizzo.setText(pensieroRiga.getIndirizzo());
				}else{
					holder.indirizzo.setText(getResources().getString(R.string.label_tradottoby));
	        	}
	        	// Type 0 is an ordinary thought, showing its date, with every space replaced by
	        	// ore, and the temp icon unless temp is 0; any other type is sponsored and shows
	        	// the sponsor label and the name in red.
	        	if (pensieroRiga.getTipo().equals("0")) {
	        		holder.datapensiero.setText(pensieroRiga.getData().replace(" ", " ore "));
	        		holder.datapensiero.setTextColor(Color.parseColor("#808080"));
	        		holder.username.setTextColor(Color.parseColor("#000000"));
	        		if (pensieroRiga.getTemp().equals("0")) {
		        		holder.tempIcon.setVisibility(View.GONE);
					}else{
						holder.tempIcon.setVisibility(View.VISIBLE);
					}
	        	}else{
	        		holder.datapensiero.setText(getString(R.string.sponsor));
	        		holder.tempIcon.setVisibility(View.GONE);
	        		holder.datapensiero.setTextColor(Color.parseColor("#BA2330"));
	        		holder.username.setTextColor(Color.parseColor("#BA2330"));
	        	}
	        	// Comment rows hide the comment bar and share area. Other rows show the comment
	        	// count before the label, with a separate background when the count is 0.
	        	if (pensieroRiga.getCommento().equals("commento")) {
	        		holder.rigaCommenti.setVisibility(View.GONE);
	        		holder.areaCondividi.setVisibility(View.GONE);
				}else{
					holder.rigaCommenti.setVisibility(View.VISIBLE);	
					holder.areaCondividi.setVisibility(View.VISIBLE);	
					if (pensieroRiga.getCommento().equals("0")) {
						holder.btn_LeggiCommenti.setText(pensieroRiga.getCommento()+" "+getString(R.string.btn_commenti));
						holder.btn_LeggiCommenti.setBackgroundResource(R.drawable.list_selector_zero_commenti);
					}else{
	        			holder.btn_LeggiCommenti.setText(pensieroRiga.getCommento()+" "+getString(R.string.btn_commenti));
	        			holder.btn_LeggiCommenti.setBackgroundResource(R.drawable.list_selector);
					}
						
				}
	        	// Ordinary thoughts: anonimo gets the anonymous label and icon; Facebook id 0
	        	// means a mail user shown by the capital first letter, except the placeholder,
	        	// which gets the app icon and disabled actions; any other id loads the Facebook
	        	// picture. Sponsored rows load a picture named o followed by the user id.
	        	if (pensieroRiga.getTipo().equals("0")) {
	        		if (pensieroRiga.getUsername().equals("anonimo")) {
	        			holder.username.setText(getString(R.string.label_anonimo));
	        			holder.userImage.setImageResource(R.drawable.user_anonimo);
	        			holder.usermailText.setText("");
	        		}else{
	        			if (pensieroRiga.getIdFb().equals("0")) {
	        				if (pensieroRiga.getUsername().equals("message_nopensieri")) {
	        					holder.userImage.setImageResource(R.drawable.ic_launcher_circle);
	        					holder.username.setVisibility(View.VISIBLE);
	        					holder.username.setText("eWall");
	        					holder.buttonMinus.setEnabled(false);
	        					holder.buttonPlus.setEnabled(false);
	        					holder.userlikeButton.setEnabled(false);
	        					holder.shareButton.setEnabled(false);
	        					holder.buttonpoi.setEnabled(false);
	        					// This runs after the comment bar was made visible above, so the
	        					// placeholder ends with it hidden.
	        					holder.rigaCommenti.setVisibility(View.GONE);
							}else{
								holder.userImage.setImageResource(R.drawable.user_mail);
								String iniz = pensieroRiga.getUsername().substring(0,1);
								holder.usermailText.setText(iniz.toUpperCase());
							}
						}else{
							String urluserPic = getString(R.string.url_service)+"facebook/"+pensieroRiga.getIdFb()+".jpg";
							userPicload.DisplayImage(urluserPic, holder.userImage);
				        	holder.usermailText.setText("");
						}
					}
				}else{
					String urluserPic = getString(R.string.url_service)+"facebook/"+"o"+pensieroRiga.getIdutente()+".jpg";
					userPicload.DisplayImage(urluserPic, holder.userImage);
		        	holder.usermailText.setText("");
				}
	        	    
	        	// Texts of 300 characters or more are cut to their first 290 plus three dots with
	        	// an underlined continue label, so a 450-character thought shows 293 characters;
	        	// tapping the row opens the full text in the detail panel. While only the
	        	// placeholder is shown, the text is never cut.
	        	if (pensieroRiga.getPensiero_testo().length()<300) {
	        		holder.testopensiero.setText(pensieroRiga.getPensiero_testo());
		        	holder.continuLeggere.setText("");
				}else{
					if (messagecount>0) {
						String testo = pensieroRiga.getPensiero_testo().substring(0, 290)+"...";
						holder.testopensiero.setText(testo);
						SpannableString content = new SpannableString(getString(R.string.continua_leggere));
						content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			        	holder.continuLeggere.setText(content);
					}else{
						holder.testopensiero.setText(pensieroRiga.getPensiero_testo());
			        	holder.continuLeggere.setText("");
					}
				}
	        	if(pensieroRiga.getColore().equals("0")){
	        		holder.testopensiero.setTextColor(Color.parseColor("#808080"));
	        	}else{
	        		holder.testopensiero.setTextColor(Color.parseColor("#"+pensieroRiga.getColore()));
        		}
	        	holder.voto_plus.setText(pensieroRiga.getVotopiu());
	        	holder.voto_minus.setText(pensieroRiga.getVotomeno());
	        	// The people count is positive plus negative votes, parsed from strings: 3 and 2
	        	// read as the emoziona label, 5, then persone, and the voters button becomes
	        	// clickable; with no votes the text is blank and the button does nothing.
	        	int somma_voti = Integer.parseInt(pensieroRiga.getVotopiu())+Integer.parseInt(pensieroRiga.getVotomeno());
	        	if (somma_voti>0) {
	        		holder.num_utentiEmozionati.setText(getString(R.string.emoziona)+" "+String.valueOf(somma_voti)+" "+getString(R.string.persone));
	        		holder.userlikeButton.setClickable(true);
				}else{
	        		holder.num_utentiEmozionati.setText("");
	        		holder.userlikeButton.setClickable(false);
				}
	        	// Vote 0 means no vote yet: both hearts grey and enabled. Vote 1 is a positive
	        	// vote: red heart, minus disabled. Any other value, 2 as the minus listener sets
	        	// it, is a negative vote: broken heart filled in, plus disabled. On a voted row
	        	// the enabled button is the one that removes the vote.
	        	if (pensieroRiga.getVoto().equals("0")){
	        		holder.buttonPlus.setEnabled(true);
	        		holder.buttonPlus.setClickable(true);
	        		holder.plusimage.setImageResource(R.drawable.cuore_grey);
	        		holder.buttonMinus.setEnabled(true);
	        		holder.buttonMinus.setClickable(true);
	        		holder.minusimage.setImageResource(R.drawable.cuore_grey_broken);
	        		holder.voto_plus.setTextColor(Color.parseColor("#808080"));
	        		holder.voto_minus.setTextColor(Color.parseColor("#808080"));
	        		
	        	}else if(pensieroRiga.getVoto().equals("1")){	        		
	        		holder.buttonPlus.setEnabled(true);
	        		holder.buttonPlus.setClickable(true);
	        		holder.plusimage.setImageResource(R.drawable.cuore_red);
	        		holder.voto_plus.setTextColor(Color.parseColor("#808080"));
	        		holder.voto_minus.setTextColor(Color.parseColor("#808080"));
	        		holder.buttonMinus.setEnabled(false);
	        		holder.buttonMinus.setClickable(true);
	        		holder.minusimage.setImageResource(R.drawable.cuore_grey_broken);
	        	}else{  
	        		holder.buttonPlus.setEnabled(false);
	        		holder.buttonPlus.setClickable(true);
	        		holder.plusimage.setImageResource(R.drawable.cuore_grey);
	        		holder.voto_minus.setTextColor(Color.parseColor("#808080"));
	        		holder.voto_plus.setTextColor(Color.parseColor("#808080"));
	        		holder.minusimage.setImageResource(R.drawable.cuore_grey_broken_full);
	        		holder.buttonMinus.setEnabled(true);
	        		holder.buttonMinus.setClickable(true);
	        	}
	        	// Own and saved thoughts show the full star, others the grey one. On comment rows
	        	// the star is the full one in every case, disabled and drawn at alpha 50.
	        	utenteid = checklog.getIdUtente();
	        	if (utenteid.equals(pensieroRiga.getIdutente())){
	        		if (!pensieroRiga.getCommento().equals("commento")) {
	        			holder.buttonSalva.setEnabled(true);
	        			holder.buttonSalva.setClickable(true);
	        			holder.salvaimage.setImageResource(R.drawable.stella_piena);
					}else{
						holder.salvaimage.setImageResource(R.drawable.stella_piena);
	        			holder.buttonSalva.setClickable(true);
	        			holder.buttonSalva.setEnabled(false);
	        			holder.buttonSalva.setAlpha(50);
	        			holder.salvaimage.setAlpha(50);
					}
	        		}else{
	        		if (pensieroRiga.getSalvato().equals("1")){
	        			if (!pensieroRiga.getCommento().equals("commento")) {
		        			holder.buttonSalva.setEnabled(true);
		        			holder.buttonSalva.setClickable(true);
		        			holder.salvaimage.setImageResource(R.drawable.stella_piena);
						}else{
							holder.salvaimage.setImageResource(R.drawable.stella_piena);
		        			holder.buttonSalva.setClickable(true);
		        			holder.buttonSalva.setEnabled(false);
		        			holder.buttonSalva.setAlpha(50);
		        			holder.salvaimage.setAlpha(50);
						}
	        		}else{
	        			if (!pensieroRiga.getCommento().equals("commento")) {
		        			holder.buttonSalva.setEnabled(true);
		        			holder.buttonSalva.setClickable(true);
		        			holder.salvaimage.setImageResource(R.drawable.stella_grey);
						}else{
							holder.salvaimage.setImageResource(R.drawable.stella_piena);
		        			holder.buttonSalva.setClickable(true);
		        			holder.buttonSalva.setEnabled(false);
		        			holder.buttonSalva.setAlpha(50);
		        			holder.salvaimage.setAlpha(50);
						}
	        		}
	        		}
	        		// With only the placeholder, voting, saving and sharing are disabled and the
	        		// counter is forced to 1.
	        		if (messagecount==0){
	        			holder.buttonPlus.setEnabled(false);
	            		holder.buttonPlus.setClickable(true);
	            		holder.buttonMinus.setEnabled(false);
	            		holder.buttonMinus.setClickable(true);
	            		holder.buttonSalva.setEnabled(false);
	            		holder.buttonSalva.setClickable(true);
	            		holder.shareButton.setEnabled(false);
	            		holder.shareButton.setClickable(true);
	        			messagenum.setText("1");
	        		}
	        }
	        	// Opens a zoomable dialog with the photo named by the thought id in the service's
	        	// foto folder; AsyncShowImage shows the dialog as it starts and fills it when the
	        	// download ends.
	        	holder.image.setOnClickListener(new OnClickListener(){
	        		 @Override
					public void onClick(View v){
	        			 pensieroRiga = getItem(position);
	        			 String url_image = getString(R.string.url_service)+"foto/"+pensieroRiga.getIdpensiero()+".jpg";
						 try {
							final Dialog DialogImmagine = new Dialog(PensieriviciniActivity.this);
			 				DialogImmagine.setCanceledOnTouchOutside(true);
			 				DialogImmagine.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 				DialogImmagine.setContentView(R.layout.dialog_show_image);
			 				TouchImageView imageDetail = (TouchImageView) DialogImmagine.findViewById(R.id.imageView);
			 				ProgressBar imageprogress = (ProgressBar) DialogImmagine.findViewById(R.id.image_progress);
			 				Button dialogButtonChiudi = (Button) DialogImmagine.findViewById(R.id.dialogButtonClose);
			 				dialogButtonChiudi.setTypeface(font);
			 				dialogButtonChiudi.setText(getResources().getString(R.string.fragment_home_chiudi));
			 				dialogButtonChiudi.setOnClickListener(new OnClickListener() {
			 					@Override
			 					public void onClick(View v) {
			 						DialogImmagine.dismiss();
			 					}
			 				});
			 				AsyncShowImage image =new AsyncShowImage(imageDetail,imageprogress,DialogImmagine);
							image.execute(url_image);
						} catch (Exception e) {
						}
	        		 }
	        	});
	        	// Final copy of this holder for the anonymous listeners below, which update this
	        	// row's views from their callbacks.
	        	final ViewHolder holder1 = holder;
	        	// First tap on an untranslated row translates its text in the background and shows
	        	// the translated label. A tap on a translated row reloads all thoughts when a
	        	// network is up, which brings back the original texts with the flag reset to 0;
	        	// with no network nothing happens.
	        	holder.btn_Traduci.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							boolean iscon = false;
							pensieroRiga = getItem(position);
				        	if (pensieroRiga.getTradotto().equals("0")) {
				        	String testo = pensieroRiga.getPensiero_testo();
							TranslateAsyncTask task = new TranslateAsyncTask(holder1.testopensiero, testo,holder1.progress,pensieroRiga,holder1.btn_Traduci);
							task.execute();
							holder1.indirizzo.setText(getResources().getString(R.string.label_tradottoby));
				        }else{
				        	try{
								ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
								NetworkInfo netInfo = cm.getActiveNetworkInfo();
								if (netInfo != null && netInfo.isConnectedOrConnecting()) {iscon=true;}
								else{iscon=false;}
								 if(iscon==true){
									 AggiornaPensieri();
								 }
								}catch(Throwable t){
				        			}	
				        	}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	        	// Opens a dialog whose web view loads the map page for the thought's coordinates,
	        	// given as latitudine and longitudine parameters, with JavaScript enabled for that
	        	// page.
	        	holder.buttonpoi.setOnClickListener(new OnClickListener() {
	        		@Override
					public void onClick(View v) {
	        			try{
	        				pensieroRiga = getItem(position);
	        				String lat = pensieroRiga.getLatitudine();
	        				String lon = pensieroRiga.getLongitudine();
	        				String link = getString(R.string.url_pensiero_mappa)+"latitudine="+lat+"&longitudine="+lon;
	        				final Dialog DialogPoi = new Dialog(PensieriviciniActivity.this);
						    DialogPoi.setCanceledOnTouchOutside(false);
						    DialogPoi.requestWindowFeature(Window.FEATURE_NO_TITLE);
						    DialogPoi.setContentView(R.layout.dialog_poi);
						   	mWebView = (WebView) DialogPoi.findViewById(R.id.webview_poi);
						    mWebView.setWebViewClient(new WebViewClient(){
				            	@Override
				            	public boolean shouldOverrideUrlLoading(WebView view, String url){
				            		view.loadUrl(url);
				            		return false;
				            	} 
				           	 });
				            mWebView.getSettings().setJavaScriptEnabled(true);
				            mWebView.getSettings().setLoadsImagesAutomatically(true);
				            // This client replaces the one set above; with a plain WebViewClient,
				            // links keep loading inside the web view instead of an outside
				            // browser.
				            mWebView.setWebViewClient(new WebViewClient());
				            mWebView.loadUrl(link);
		        			Button dialogButtonChiudi = (Button) DialogPoi.findViewById(R.id.dialogButtonClose);
		        			dialogButtonChiudi.setTypeface(font);
		        			dialogButtonChiudi.setText(getResources().getString(R.string.fragment_home_chiudi));
		        			dialogButtonChiudi.setOnClickListener(new OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					DialogPoi.dismiss();
		        				}
		        			});
		        			DialogPoi.show();
	        			}catch(Exception e){
	        				e.printStackTrace();
	        			}
	        		}
	        	});

	        	// Writing a comment needs login. The commented thought's id goes to WriteMessage
	        	// as pensiero and this activity finishes; without login goLogin runs instead.
	        	holder.btn_ScriviCommento.setOnClickListener(new OnClickListener() {
	        		@Override
					public void onClick(View v) {
	        			try{
	        				if (posizione.checklogin()) {
	        					pensieroRiga = getItem(position);
	        					Intent in = new Intent(PensieriviciniActivity.this, WriteMessage.class);
	        					in.putExtra("from", "leggi");
	        					String id = pensieroRiga.getIdpensiero();
	        					in.putExtra("pensiero", id);
	        					startActivity(in);
	        					finish();
	        				}else{
	        					goLogin();
	        				}
	        			}catch(Exception e){
	        				e.printStackTrace();
	        			}
	        		}
	        	});
	        	// The button and the parent id are kept in activity fields because the task reads
	        	// them when it starts and when it ends.
	        	holder.btn_LeggiCommenti.setOnClickListener(new OnClickListener() {       		
					@Override
					public void onClick(View v){	
						btn_leggiCommenti= holder1.btn_LeggiCommenti;
						pensieroRiga = getItem(position);
						String[] param = {pensieroRiga.getIdpensiero()};
						// The comments are shown by the task when it comes back.
						idParent = pensieroRiga.getIdpensiero();
						new AsyncLeggiCommenti().execute(param);
					}
				});
	        	// Sends mipiace with the device id and the thought id, turns each returned object
	        	// into a map in listMipiace, and hands that list to showMipiace. An empty entity
	        	// shows nothing, and every error is only logged.
	        	holder.userlikeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request runs on a thread of its own; the voters are shown on the UI thread.
						new Thread(new Runnable() {
						@Override
						public void run() {
						try {
				        			pensieroRiga = getItem(position);
				        			deviceuid = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
				        			idpensiero = pensieroRiga.getIdpensiero();
				        			// Relaxes StrictMode for the thread that runs this code, here
				        			// the worker thread, so network access there is not flagged.
				        			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				        			StrictMode.setThreadPolicy(policy);
				        			HttpParams httpParams = new BasicHttpParams();
				        			HttpClient client = new DefaultHttpClient(httpParams); 
				        			HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
				        			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				        			HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php"); 
				        			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				        			nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
				        			nameValuePairs.add(new BasicNameValuePair("mipiace","1"));
				        			nameValuePairs.add(new BasicNameValuePair("idmessaggio",idpensiero));
				        			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				        			HttpResponse response = client.execute(request);
				        			HttpEntity entity = response.getEntity();
				        			if (entity != null) {
				        				InputStream instream = entity.getContent();
				        				String result = RestClient.convertStreamToString(instream);
				        				//Transform String to JSON
				        				JSONArray jArr = new JSONArray(result);
				        				listMipiace.clear();
				        				for (int i=0; i < jArr.length(); i++) {
				        					JSONObject jObject = jArr.getJSONObject(i); 
				        					if (jObject!=null){
				        						HashMap<String,Object> temp = new HashMap<String,Object>();
				        						temp.put("idfacebook",jObject.getString("idfacebook"));
				        						temp.put("username",jObject.getString("username"));
				        						temp.put("voto",jObject.getString("voto"));
				        						listMipiace.add(temp);
				        					}
				        				}
				        				runOnUiThread(new Runnable() {
				        				@Override
				        				public void run() {
				        				showMipiace(listMipiace);
				        				}
				        				});
				        			}

					        	} catch (UnsupportedEncodingException e) {
					    			e.printStackTrace();
					    		} catch (ClientProtocolException e) {
					    			e.printStackTrace();
					    		} catch (IOException e) {
					    			e.printStackTrace();
					    		} catch (JSONException e) {
					    			e.printStackTrace();
					    		}	
						}
						}).start();
					}
				});
	        	// Uses the Facebook share dialog when it can be shown, tracked by uiHelper so its
	        	// result comes back in onActivityResult. Without it, an open session gets the web
	        	// feed dialog, and otherwise the user is told to log in. The shared link is the
	        	// map page for the thought's coordinates as lat and long.
	        	holder.shareButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
        			 pensieroRiga = getItem(position);
         			 String lat = pensieroRiga.getLatitudine();
        			 String lon = pensieroRiga.getLongitudine();
			         String link = getString(R.string.url_post_mappa)+"lat="+lat+"&long="+lon;
			         if (FacebookDialog.canPresentShareDialog(getApplicationContext(), 
					            FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					        // Publish the post using the Share Dialog
					        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(PensieriviciniActivity.this)
					                .setName(getString(R.string.MessagePostFB))
					                .setCaption("#eWall #emozioni -Vedi dove...")
					                .setDescription("---------------------------------------")
					                .setLink(link)
					                .setPicture(getString(R.string.url_post_face))
					                .build();
					        uiHelper.trackPendingDialogCall(shareDialog.present());
					    } else if (FBLoggedIn()) {
					        // Fallback. For example, publish the post using the Feed Dialog
					    	publishFeedDialog(link);   	
					    } else {
					    	Toast.makeText(context, getString(R.string.PostFBlogin_necessario), Toast.LENGTH_LONG).show();
					    }
					}
				});
	        	// Needs login. The row is taken from PensieriCommento for comments or
	        	// PensieriRaggio otherwise, at this position. Vote 0 casts a negative vote, vote 2
	        	// removes it, and a row holding a positive vote ignores the tap.
	        	holder.buttonMinus.setOnClickListener(new OnClickListener() {
	            	
	    		    @Override
	    			public void onClick(View v) {
	    		    	try{
	    	        		if (checklog.checklogin()) {
	    	        				if (pensieroRiga.getCommento().equals("commento")) {
	    	        					pensieroRiga = PensieriCommento.get(position);
									}else{
										pensieroRiga = PensieriRaggio.get(position);
									}
	    	        			deviceuid = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
	    	        			utenteid = checklog.getIdUtente();
	    	        			idpensiero = pensieroRiga.getIdpensiero();
	    	        				// The negative count goes up in the list row before any
	    	        				// request, so the total below already includes it: with 3
	    	        				// positive and 1 negative the row shows 2 negative and 5
	    	        				// people. The vote becomes 2 at once, not after the server
	    	        				// answers.
	    	        				if(pensieroRiga.getVoto().equals("0")){
	    	        					String voto ="";
	    	        					if (pensieroRiga.getCommento().equals("commento")) {
	    	        						voto =PensieriCommento.get(position).getVotomeno();
	    	        					}else{
	    	        						voto =PensieriRaggio.get(position).getVotomeno();
	    	        					}
	    	            				int p = Integer.parseInt(voto);
	    	            				p++;
	    	            				if (pensieroRiga.getCommento().equals("commento")) {
	    	            					PensieriCommento.get(position).setVotomeno(String.valueOf(p));
	    	            				}else{
	    	            					PensieriRaggio.get(position).setVotomeno(String.valueOf(p));
	    	            				}
	    	            				holder1.voto_minus.setText(String.valueOf(p));
	    	            				holder1.voto_minus.setTextColor(Color.parseColor("#808080"));
	    	    		        		holder1.voto_plus.setTextColor(Color.parseColor("#808080"));
	    	    		        		int somma_voti = Integer.parseInt(pensieroRiga.getVotopiu())+Integer.parseInt(pensieroRiga.getVotomeno());
	    	            				holder1.num_utentiEmozionati.setText(getString(R.string.emoziona)+" "+String.valueOf(somma_voti)+" "+getString(R.string.persone));
	    	            				holder1.buttonPlus.setEnabled(false);
	    	            				holder1.buttonPlus.setClickable(true);
	    	            				holder1.buttonMinus.setEnabled(true);
	    	            				holder1.buttonMinus.setClickable(true);
	    	            				holder1.plusimage.setImageResource(R.drawable.cuore_grey);
	    	            				holder1.minusimage.setImageResource(R.drawable.cuore_grey_broken_full);
	    	            				pensieroRiga.setVoto("2");
	    	            				Toast.makeText(context, getString(R.string.voto_nonmiemoziona), Toast.LENGTH_LONG).show();
	    	        					// The request sets StrictMode to permit everything on the
	    	        					// UI thread running this listener and posts voto 0 with
	    	        					// the device, user and thought ids; the answer body is
	    	        					// read and dropped.
	    	        					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	        					StrictMode.setThreadPolicy(policy);
	    	        					HttpParams httpParams = new BasicHttpParams();
	    	        					HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
	    	        					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
	    	        					final HttpClient client = new DefaultHttpClient(httpParams); 
	    	        					final HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php"); 
	    	        					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	    	        					nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
	    	        					nameValuePairs.add(new BasicNameValuePair("voto","0"));
	    	        					nameValuePairs.add(new BasicNameValuePair("idutente",utenteid));
	    	        					nameValuePairs.add(new BasicNameValuePair("idpensiero",idpensiero));
	    	        					request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	        					// The request runs on a thread of its own; the row follows its answer on the UI thread.
	    	        					new Thread(new Runnable() {
	    	        					@Override
	    	        					public void run() {
	    	        					try {
	    	        					HttpResponse response = client.execute(request);
	    	        					HttpEntity entity = response.getEntity();
	    	        					if (entity != null) {
	    	        						RestClient.convertStreamToString(entity.getContent());
	    	        					}
	    	        					} catch (Throwable e) {
	    	        						// The row already shows the vote: reload what the server holds.
	    	        						AggiornaPensieri();
	    	        					}
	    	        					}
	    	        					}).start();
	    	        					}else if(pensieroRiga.getVoto().equals("2")){
	    	            					int somma_voti = Integer.parseInt(pensieroRiga.getVotopiu())+Integer.parseInt(pensieroRiga.getVotomeno());
	    	        						holder1.num_utentiEmozionati.setText(getString(R.string.emoziona)+" "+String.valueOf(somma_voti-1)+" "+getString(R.string.persone));
	    	        						String voto ="";
	    	        						if (pensieroRiga.getCommento().equals("commento")) {
		    	        						voto = PensieriCommento.get(position).getVotomeno();
		    	        						holder1.voto_minus.setText(String.valueOf(Integer.parseInt(PensieriCommento.get(position).getVotomeno())-1));
		    	        					}else{
		    	        						voto = PensieriRaggio.get(position).getVotomeno();
		    	        						holder1.voto_minus.setText(String.valueOf(Integer.parseInt(PensieriRaggio.get(position).getVotomeno())-1));
		    	        					}
	    	            					int p = Integer.parseInt(voto);
	    	            					p--;
	    	            					holder1.voto_minus.setText(String.valueOf(p));
	    	            					if (pensieroRiga.getCommento().equals("commento")) {
	        	            					PensieriCommento.get(position).setVotomeno(String.valueOf(p));
	        	            				}else{
	        	            					PensieriRaggio.get(position).setVotomeno(String.valueOf(p));
	        	            				}
	    	            					pensieroRiga.setVotomeno(String.valueOf(p));
	    	            					holder1.voto_minus.setTextColor(Color.parseColor("#808080"));
	    	    		        			holder1.voto_plus.setTextColor(Color.parseColor("#808080"));
	    	    		        			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	        					StrictMode.setThreadPolicy(policy);
	    	        					HttpParams httpParams = new BasicHttpParams();
	    	        					HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
	    	        					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
	    	        					final HttpClient client = new DefaultHttpClient(httpParams); 
	    	        					final HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php"); 
	    	        					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	    	        					nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
	    	        					nameValuePairs.add(new BasicNameValuePair("cancellavoto","0"));
	    	        					nameValuePairs.add(new BasicNameValuePair("idutente",utenteid));
	    	        					nameValuePairs.add(new BasicNameValuePair("idpensiero",idpensiero));
	    	        					request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	        					// riga keeps this row for the answer callback, since
	    	        					// pensieroRiga may point at another row by then.
	    	        					final PensieroRiga riga = pensieroRiga;
	    	        					// The request runs on a thread of its own; the row follows its answer on the UI thread.
	    	        					new Thread(new Runnable() {
	    	        					@Override
	    	        					public void run() {
	    	        					try {
	    	        					HttpResponse response = client.execute(request);
	    	        					HttpEntity entity = response.getEntity();
	    	        					if (entity != null) {
	    	        						RestClient.convertStreamToString(entity.getContent());
	    	        						runOnUiThread(new Runnable() {
	    	        						@Override
	    	        						public void run() {
	    	        						Toast.makeText(context, getString(R.string.leggi_voto_cancellato), Toast.LENGTH_LONG).show();
	    	        						holder1.buttonPlus.setEnabled(true);
	    	        						holder1.buttonPlus.setClickable(true);
	    	        						holder1.buttonMinus.setEnabled(true);
	    	        						holder1.buttonMinus.setClickable(true);
	    	        						holder1.plusimage.setImageResource(R.drawable.cuore_grey);
	    	        						holder1.minusimage.setImageResource(R.drawable.cuore_grey_broken);
	    	        						riga.setVoto("0");
	    	        						}
	    	        						});
	    	        					}
	    	        					} catch (Throwable e) {
	    	        						// The row already shows the vote: reload what the server holds.
	    	        						AggiornaPensieri();
	    	        					}
	    	        					}
	    	        					}).start();
	    	        			}
	    	        			}
	    	        		else{
	    	        		// Without login the login screen opens and this activity finishes.
	    	        		Toast.makeText(context, getString(R.string.fragment_home_loginNecessario), Toast.LENGTH_SHORT).show();
	    	        		Intent intentLogin = new Intent(PensieriviciniActivity.this, Userlogin.class); 
	    	                startActivity(intentLogin);
	    	                finish();
	    	        		}

	    	        	}
	    	        	catch(final Throwable e){
	    	        	}
	    						
	    		}
	    	});
	        	
	        	// Mirrors the minus listener for positive votes: vote 0 casts one with voto 1,
	        	// vote 1 removes it with cancellavoto, and a row with a negative vote ignores the
	        	// tap.
	        	holder.buttonPlus.setOnClickListener(new OnClickListener() {
	            	
	    		    @Override
	    				public void onClick(View v) {
	    		    	try{
	    	        		if (checklog.checklogin()) {
	    	        				if (pensieroRiga.getCommento().equals("commento")) {
	    	        					pensieroRiga = PensieriCommento.get(position);
									}else{
										pensieroRiga = PensieriRaggio.get(position);
									}
	    	        			deviceuid = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
	    	        			utenteid = checklog.getIdUtente();
	    	        			idpensiero = pensieroRiga.getIdpensiero();
	    	        				if(pensieroRiga.getVoto().equals("0")){
	    	        					String voto ="";
	    	        					if (pensieroRiga.getCommento().equals("commento")) {
	    	        						voto =PensieriCommento.get(position).getVotopiu();
	    	        					}else{
	    	        						voto =PensieriRaggio.get(position).getVotopiu();
	    	        					}
	    	            				int p = Integer.parseInt(voto);
	    	            				p++;
	    	            				holder1.voto_plus.setText(String.valueOf(p));
	    	    		        		holder1.voto_plus.setTextColor(Color.parseColor("#BA2330"));
	    	    		        		holder1.voto_minus.setTextColor(Color.parseColor("#808080"));
	    	            				// The total is read before the positive count is stored,
	    	            				// so it is shown plus one: with 3 positive and 1 negative
	    	            				// the row shows 4 positive and 5 people.
	    	            				int somma_voti = Integer.parseInt(pensieroRiga.getVotopiu())+Integer.parseInt(pensieroRiga.getVotomeno());
	    	            				if (pensieroRiga.getCommento().equals("commento")) {
	    	            					PensieriCommento.get(position).setVotopiu(String.valueOf(p));
	    	            				}else{
	    	            					PensieriRaggio.get(position).setVotopiu(String.valueOf(p));
	    	            				}
	    	            				holder1.num_utentiEmozionati.setText(getString(R.string.emoziona)+" "+String.valueOf(somma_voti+1)+" "+getString(R.string.persone));
	    	            				holder1.buttonPlus.setEnabled(true);
	    	            				holder1.buttonPlus.setClickable(true);
	    	            				holder1.plusimage.setImageResource(R.drawable.cuore_red);
	    	            				holder1.buttonMinus.setEnabled(false);
	    	            				holder1.buttonMinus.setClickable(true);
	    	            				holder1.minusimage.setImageResource(R.drawable.cuore_grey_broken);
	    	        					Toast.makeText(context, getString(R.string.voto_miemoziona), Toast.LENGTH_LONG).show();
	    	        					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	        					StrictMode.setThreadPolicy(policy);
	    	        					HttpParams httpParams = new BasicHttpParams();
	    	        					HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
	    	        					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
	    	        					final HttpClient client = new DefaultHttpClient(httpParams); 
	    	        					final HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php"); 
	    	        					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	    	        					nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
	    	        					nameValuePairs.add(new BasicNameValuePair("voto","1"));
	    	        					nameValuePairs.add(new BasicNameValuePair("idutente",utenteid));
	    	        					nameValuePairs.add(new BasicNameValuePair("idpensiero",idpensiero));
	    	        					request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	        					// Unlike a negative vote, the row's vote becomes 1 only
	    	        					// once the server has answered, on the UI thread; until
	    	        					// then a second tap still sees vote 0.
	    	        					final PensieroRiga riga = pensieroRiga;
	    	        					// The request runs on a thread of its own; the row follows its answer on the UI thread.
	    	        					new Thread(new Runnable() {
	    	        					@Override
	    	        					public void run() {
	    	        					try {
	    	        					HttpResponse response = client.execute(request);
	    	        					HttpEntity entity = response.getEntity();
	    	        					if (entity != null) {
	    	        						RestClient.convertStreamToString(entity.getContent());
	    	        						runOnUiThread(new Runnable() {
	    	        						@Override
	    	        						public void run() {
	    	        						riga.setVoto("1");
	    	        						}
	    	        						});
	    	        					}
	    	        					} catch (Throwable e) {
	    	        						// The row already shows the vote: reload what the server holds.
	    	        						AggiornaPensieri();
	    	        					}
	    	        					}
	    	        					}).start();
	    	        					}else if(pensieroRiga.getVoto().equals("1")){
	    	            					// Removing a positive vote: the total shows one lower
	    	            					// and the positive count drops in the list row, so 4
	    	            					// becomes 3 and 5 people become 4; hearts reset and
	    	            					// the vote returns to 0 after the server answers.
	    	            					int somma_voti = Integer.parseInt(pensieroRiga.getVotopiu())+Integer.parseInt(pensieroRiga.getVotomeno());
	    	        						holder1.num_utentiEmozionati.setText(getString(R.string.emoziona)+" "+String.valueOf(somma_voti-1)+" "+getString(R.string.persone));
	    	            					int p = Integer.parseInt(pensieroRiga.getVotopiu());
	    	            					p--;
	    	            					holder1.voto_plus.setText(String.valueOf(p));
	    	            					if (pensieroRiga.getCommento().equals("commento")) {
	        	            					PensieriCommento.get(position).setVotopiu(String.valueOf(p));
	        	            				}else{
	        	            					PensieriRaggio.get(position).setVotopiu(String.valueOf(p));
	        	            				}
	    	            					holder1.voto_minus.setTextColor(Color.parseColor("#808080"));
	    	    		        			holder1.voto_plus.setTextColor(Color.parseColor("#808080"));
	    	        					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	        					StrictMode.setThreadPolicy(policy);
	    	        					HttpParams httpParams = new BasicHttpParams();
	    	        					HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
	    	        					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
	    	        					final HttpClient client = new DefaultHttpClient(httpParams); 
	    	        					final HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php"); 
	    	        					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	    	        					nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
	    	        					nameValuePairs.add(new BasicNameValuePair("cancellavoto","0"));
	    	        					nameValuePairs.add(new BasicNameValuePair("idutente",utenteid));
	    	        					nameValuePairs.add(new BasicNameValuePair("idpensiero",idpensiero));
	    	        					request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	        					final PensieroRiga riga = pensieroRiga;
	    	        					// The request runs on a thread of its own; the row follows its answer on the UI thread.
	    	        					new Thread(new Runnable() {
	    	        					@Override
	    	        					public void run() {
	    	        					try {
	    	        					HttpResponse response = client.execute(request);
	    	        					HttpEntity entity = response.getEntity();
	    	        					if (entity != null) {
	    	        						RestClient.convertStreamToString(entity.getContent());
	    	        						runOnUiThread(new Runnable() {
	    	        						@Override
	    	        						public void run() {
	    	        						Toast.makeText(context, getString(R.string.leggi_voto_cancellato), Toast.LENGTH_LONG).show();
	    	        						holder1.buttonPlus.setEnabled(true);
	    	        						holder1.buttonPlus.setClickable(true);
	    	        						holder1.buttonMinus.setEnabled(true);
	    	        						holder1.buttonMinus.setClickable(true);
	    	        						holder1.plusimage.setImageResource(R.drawable.cuore_grey);
	    	        						holder1.minusimage.setImageResource(R.drawable.cuore_grey_broken);
	    	        						riga.setVoto("0");
	    	        						}
	    	        						});
	    	        					}
	    	        					} catch (Throwable e) {
	    	        						// The row already shows the vote: reload what the server holds.
	    	        						AggiornaPensieri();
	    	        					}
	    	        					}
	    	        					}).start();
	    	        			}
	    	        			}
	    	        		else{
	    	        		Toast.makeText(context, getString(R.string.fragment_home_loginNecessario), Toast.LENGTH_LONG).show();
	    	        		Intent intentLogin = new Intent(PensieriviciniActivity.this, Userlogin.class); 
	    	                startActivity(intentLogin);
	    	                finish();
	    	        		}

	    	        	}
	    	        	catch(final Throwable e){
	    	        	}
	    						
	    		}
	    	});
	        	// Comment rows ignore the tap. A thought already saved or written by the user only
	        	// gets a toast. Otherwise the star fills at once, salva 1 is posted, and the saved
	        	// flag is set once the server answers.
	        	holder.buttonSalva.setOnClickListener(new OnClickListener() {
	            	
	    		    @Override
	    				public void onClick(View v) {
	    		    	try{
	    	        		if (checklog.checklogin()) {
	    	        				pensieroRiga = getItem(position);
	    	        				if (pensieroRiga.getCommento().equals("commento")) {
	    	        					
	    	        				}else{
	    	        					// utenteid here is the value the last getView stored,
	    	        					// checked before it is refreshed below.
	    	        					if (pensieroRiga.getSalvato().equals("1") || utenteid.equals(pensieroRiga.getIdutente())){
		    	        				Toast.makeText(context, getString(R.string.pensieroGiaSalvato), Toast.LENGTH_LONG).show();
		    	        				}else{
		    	        					holder1.salvaimage.setImageResource(R.drawable.stella_piena);
		    	        				deviceuid = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		    	        				utenteid = checklog.getIdUtente();
		    	        				idpensiero = pensieroRiga.getIdpensiero();
		    	        				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		            					StrictMode.setThreadPolicy(policy);
		            					HttpParams httpParams = new BasicHttpParams();
		            					HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
		            					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		            					final HttpClient client = new DefaultHttpClient(httpParams); 
		            					final HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php"); 
		            					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		            					nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
		            					nameValuePairs.add(new BasicNameValuePair("salva","1"));
		            					nameValuePairs.add(new BasicNameValuePair("idutente",utenteid));
		            					nameValuePairs.add(new BasicNameValuePair("idpensiero",idpensiero));
		            					request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            					final PensieroRiga riga = pensieroRiga;
		            					// The request runs on a thread of its own; the row follows its answer on the UI thread.
		            					new Thread(new Runnable() {
		            					@Override
		            					public void run() {
		            					try {
		            					HttpResponse response = client.execute(request);
		            					HttpEntity entity = response.getEntity();
		            					if (entity != null) {
		            						RestClient.convertStreamToString(entity.getContent());
		            						runOnUiThread(new Runnable() {
		            						@Override
		            						public void run() {
		        		        		    riga.setSalvato("1");
		        		        		    Toast.makeText(context, getString(R.string.pensieroSalvato), Toast.LENGTH_LONG).show();
		            						}
		            						});
		            					}
		            					} catch (Throwable e) {
		            						// The row already shows the star: reload what the server holds.
		            						AggiornaPensieri();
		            					}
		            					}
		            					}).start();
		    	        				
		    	        				}
	    	        				}
	    	        			}else{
	    	        				// Without login only a toast is shown; unlike voting, no login
	    	        				// screen opens.
	    	        				Toast.makeText(context, "Login Necessario", Toast.LENGTH_LONG).show();
	    	        			}	
	    	        	}
	    	        catch(final Throwable e){
	    	        	}
	    	
	    		  }
	    	});
	        	// Anonymous authors and authors without a Facebook id do nothing. Ordinary
	        	// thoughts open the app-scoped profile built from the id; for sponsored rows the
	        	// id field itself is opened as an address.
	        	holder.userButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pensieroRiga = getItem(position);
        				if (pensieroRiga.getUsername().equals("anonimo")) {
						}else{
							if (pensieroRiga.getIdFb().equals("0")) {
								
							}else{
								if (pensieroRiga.getTipo().equals("0")) {
									String urluserpage = "http://www.facebook.com/app_scoped_user_id/" + pensieroRiga.getIdFb();
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(urluserpage));  
									startActivity(intent);
								}else{
									String urluserpage =pensieroRiga.getIdFb();
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(urluserpage));  
									startActivity(intent);
								}
							}
						}
					}
				});
		            return convertView;
	        }
	}
		/**
		 * Fetches one image for the photo dialog: onPreExecute shows the dialog and spinner,
		 * doInBackground downloads with getBitmapFromURL, and onPostExecute hides the spinner and
		 * shows the image or a no-connection toast. The image view is held through a WeakReference
		 * so the task does not keep it alive.
		 */
		class AsyncShowImage extends AsyncTask<String,String,Bitmap>{
			private final WeakReference<TouchImageView> imageViewReference;
			private final ProgressBar imageprogress;
			private final Dialog dialog;
			public AsyncShowImage(TouchImageView image, ProgressBar progress, Dialog dialogs) {
		         imageViewReference = new WeakReference<TouchImageView>(image);
		         imageprogress = progress;
		         dialog = dialogs;
		    }
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
				imageprogress.setVisibility(View.VISIBLE);
			}
			@Override
			protected Bitmap doInBackground(String... f_url) {
				try {
					return getBitmapFromURL(f_url[0]);
				} catch (Exception e) {
					 Log.e("Error: ",e.getMessage());
					 return null;
				}
			}
			@Override
	        protected void onPostExecute(Bitmap btm) {
				imageprogress.setVisibility(View.GONE);
				if (imageViewReference != null && btm != null) {
			        TouchImageView imageView = imageViewReference.get();
			        imageView.setImageBitmap(btm);
			        imageView.setVisibility(View.VISIBLE);
			    }
				// A null bitmap comes from a failed download or data BitmapFactory cannot decode;
				// then only the toast appears.
				if (btm == null) {
					Toast.makeText(PensieriviciniActivity.this, getString(R.string.fragment_home_nowifi), Toast.LENGTH_LONG).show();
				}
	        }
		}
		/**
		 * Translates one row's text in the background and writes the result to both the text view
		 * and the PensieroRiga, setting the translated flag so later binds show the translated
		 * label. The row's progress bar is visible while it runs.
		 */
		public class TranslateAsyncTask extends AsyncTask<Void, Void, String> {

			private TextView targetTextView;
			private String testo;
			private ProgressBar prog;
			private PensieroRiga pensieroR;
			private Button btn_traduci;

			public TranslateAsyncTask(TextView target, String test,ProgressBar progress,PensieroRiga pensieroRiga, Button btn_tra) {
				this.targetTextView = target;
				this.testo = test;
				this.prog = progress;
				this.pensieroR = pensieroRiga;
				this.btn_traduci = btn_tra;
			}

			@Override
			protected void onPreExecute() {
				prog.setVisibility(View.VISIBLE);

			}

			@Override
			protected String doInBackground(Void... param) {
				String testo_trad = null;
				try {
					testo_trad = translate(testo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return testo_trad;
			}

			@Override
			protected void onPostExecute(String result) {
				prog.setVisibility(View.GONE);
				// A failed translation keeps the original text, not translated.
				if (result == null) {
					return;
				}
				this.targetTextView.setText(result);
				this.pensieroR.setPensiero_testo(result);
				this.pensieroR.setTradotto("1");
			}

		}
	/**
	 * Picks the target language from the device locale's language code: it, en, de, fr and es map
	 * to Italian, English, German, French and Spanish, and anything else falls back to English.
	 * The library's client id and secret are set on its static state before each call. The call
	 * blocks, so it must run off the UI thread as TranslateAsyncTask does.
	 */
	public String translate(String text) throws Exception {
        // Set the Client ID / Secret
        Translate.setClientId("YOUR_CLIENT_ID");
        Translate.setClientSecret("YOUR_CLIENT_SECRET");
        String lg = Locale.getDefault().getLanguage();
    	String translatedText = null;
        if (lg.equals("it")) {
        	translatedText = Translate.execute(text, Language.ITALIAN);
		}else if (lg.equals("en")) {
        	translatedText = Translate.execute(text, Language.ENGLISH);
		}else if (lg.equals("de")) {
        	translatedText = Translate.execute(text, Language.GERMAN);
        }else if (lg.equals("fr")) {
        	translatedText = Translate.execute(text, Language.FRENCH);
        }else if (lg.equals("es")) {
        	translatedText = Translate.execute(text, Language.SPANISH);
		}else{
        	translatedText = Translate.execute(text, Language.ENGLISH);
        }
        return translatedText;
	}
	/**
	 * Builds a new comment dialog on each call, replacing the one made in onCreate. Closing by
	 * button or back clears PensieriCommento, which AsyncLeggiCommenti only appends to. Comment
	 * rows reuse ThinkAdapter, and tapping one opens its full text in a small dialog. The result
	 * is true on every call.
	 */
	public boolean showCommenti(final ArrayList<PensieroRiga> listCommento, final String idParent){
		 DialogCommenti = new Dialog(PensieriviciniActivity.this);
		DialogCommenti.setCanceledOnTouchOutside(false);
		DialogCommenti.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogCommenti.setContentView(R.layout.custom_dialog_commenti);
		DialogCommenti.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	            PensieriCommento.clear();
	        	DialogCommenti.dismiss();
	        }
	    });
		Button dialogButtonChiudi = (Button) DialogCommenti.findViewById(R.id.buttonChiudiCommenti);
		dialogButtonChiudi.setTypeface(font);
		dialogButtonChiudi.setText(getResources().getString(R.string.fragment_home_chiudi));
		dialogButtonChiudi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PensieriCommento.clear();
				DialogCommenti.dismiss();
			}
		});
		Button dialogbuttonScrivi = (Button) DialogCommenti.findViewById(R.id.buttonScriviCommento);
		dialogbuttonScrivi.setTypeface(font);
		dialogbuttonScrivi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replies to idParent through WriteMessage and finishes this activity; without
				// login goLogin runs instead.
				if (posizione.checklogin()) {
					Intent in = new Intent(PensieriviciniActivity.this, WriteMessage.class);
					in.putExtra("from", "leggi");
					in.putExtra("pensiero", idParent);
					startActivity(in);
					finish();
				}else{
					goLogin();
				}				
			}
		});
		listViewCommenti = (ListView) DialogCommenti.findViewById(R.id.commenti_list); 
		listViewCommenti.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					PensieroRiga pensieroSelect = listCommento.get(position);
					String testo = pensieroSelect.getPensiero_testo();
	                final Dialog DialogCommento = new Dialog(PensieriviciniActivity.this);
	                DialogCommento.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                DialogCommento.setContentView(R.layout.dialog_apri_commento);
	                Button dialogButton = (Button) DialogCommento.findViewById(R.id.dialogButtonClose);
	                TextView Contenutocommento = (TextView) DialogCommento.findViewById(R.id.contenutoNotifica);
	                dialogButton.setTypeface(font);
	                Contenutocommento.setTypeface(font);
	                Contenutocommento.setText(testo);
	                dialogButton.setOnClickListener(new View.OnClickListener() {
	                                @Override
	                                public void onClick(View v) {
	                                                DialogCommento.dismiss();
	                                }
	                });
	                DialogCommento.show();
			}
		});
		// The adapter gets the application context, which is also the one its toasts use.
		adapterCommenti = new ThinkAdapter(getApplicationContext(),R.layout.riga_pensiero,listCommento);
		listViewCommenti.setClickable(true);
		listViewCommenti.setAdapter(adapterCommenti);
        adapterCommenti.notifyDataSetChanged();
        DialogCommenti.show();
        return true;
	}
	/**
	 * Opens the app-scoped Facebook profile for the given id in a browser; a failure to start the
	 * intent is only logged.
	 */
	public void showUser(String idface){
		String urluserpage = "http://www.facebook.com/app_scoped_user_id/" + idface;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(urluserpage));  
		try {
		    startActivity(intent);
		} catch (Exception e) {
		    e.printStackTrace();
		}  
	}
	/**
	 * Opens the login screen with a toast and finishes this activity, so going back from login
	 * does not land here.
	 */
	public void goLogin(){
		try{
			Intent intent = new Intent(PensieriviciniActivity.this, Userlogin.class);
			Toast.makeText(this, getString(R.string.login_necessario), Toast.LENGTH_LONG).show();
			startActivity(intent);
			finish();
		}catch(Exception e){
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Filters PensieriList by distance and rebinds the main list. The radius is (progress + 100) /
	 * 1000, so progress 400 gives 0.5: distanza 0.42 is kept and 0.5 is not, as the test is
	 * strictly below. Returns the number kept, which can be 0 with an empty list shown. An empty
	 * PensieriList shows the placeholder and returns 0.
	 */
	public int raggioPensieri(int progress){
		if(PensieriList.size()>0){
			PensieriRaggio.clear();
			for(int i=0;i<PensieriList.size();i++){
				PensieroRiga pensiero = PensieriList.get(i);
				float raggio = Float.valueOf((progress+100))/1000;
				if(Float.valueOf(pensiero.getDistanza())<raggio){
					PensieriRaggio.add(pensiero);
				}
			}
			messagenum.setText(String.valueOf(PensieriRaggio.size()));
			ThinkAdapter adapterraggio= new ThinkAdapter(this, R.layout.riga_pensiero, PensieriRaggio);
    		listViewPensieri.setClickable(true);
    		listViewPensieri.setAdapter(adapterraggio);
			return PensieriRaggio.size();	
		}else{
			PensieriRaggio.clear();
    		PensieriRaggio.add(new PensieroRiga("message_nopensieri",getString(R.string.activity_pensierivicini_nopensieri),"1","0","0",deviceuid,"1","1","1","","cc0200","","0","0","","","0","0","0","0","0"));
    		ThinkAdapter adapterraggio= new ThinkAdapter(this, R.layout.riga_pensiero, PensieriRaggio);
    		listViewPensieri.setClickable(true);
    		listViewPensieri.setAdapter(adapterraggio);
			return 0;	
		}
	}
	/**
	 * Hides the detail panel and shows the list again; the View parameter is the form an onClick
	 * handler in a layout takes.
	 */
	public void IndietroList(View view) {
    	listViewPensieri.setVisibility(View.VISIBLE);
	    pensieroSel.setVisibility(View.GONE);
	    }
	/**
	 * True only when the Facebook SDK has an active session that is open.
	 */
	public boolean FBLoggedIn(){
	Session session = Session.getActiveSession();
	if (session != null && session.isOpened()){
	    	return true;
	    }else{
	    	return false;
	    }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pensierivicini, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes to MainActivity, clearing the activities above it; write opens WriteMessage;
		// refresh reloads only when a network is connected or connecting, and shows the
		// no-connection toast otherwise.
		switch(item.getItemId()){
        case android.R.id.home:
        	Intent intent_home = new Intent(PensieriviciniActivity.this,MainActivity.class);
			intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_home);
    		break;
 		case R.id.menu_scrivi:
 			Intent intent2 = new Intent(PensieriviciniActivity.this, WriteMessage.class);
 			intent2.putExtra("from", "leggi");
 			startActivity(intent2);
 			break;
 		case R.id.menu_refresh:
 			try{
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				boolean iscon = false;
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {iscon=true;}
				else{iscon=false;}
				 if(iscon==true){
					 AggiornaPensieri();
				 }else{
					Toast.makeText(this, getString(R.string.fragment_home_nowifi), Toast.LENGTH_LONG).show(); 
				}
			   	}catch(Throwable t){
			   		Toast.makeText(this, "error: " + t.toString(), Toast.LENGTH_LONG).show();
			   	}
 			break;
 		default:
 			return super.onOptionsItemSelected(item);
 		}
 		return true;
	}
    /**
     * Shows the Facebook web feed dialog on the active session with the same caption, description
     * and picture as the native share; the share listener uses it only when that dialog cannot be
     * shown.
     */
    private void publishFeedDialog(String link) {
        Bundle params = new Bundle();
        params.putString("name", "eWall ha custodito una emozione per te");
        params.putString("caption", "#eWall #emozioni -Vedi dove...");
        params.putString("description", "---------------------------------------");
        params.putString("link", link);
        params.putString("picture",getString(R.string.url_post_face));

        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(this, 
                            Session.getActiveSession(),
                            params))
            .build();
        feedDialog.show();
    }
	/**
	 * Posts ricerca with the device id, the stored coordinates and the user id, then rebuilds
	 * PensieriList and filters it by the slider's current progress. The counter follows the rules
	 * of onCreate, and a success toast ends the update except for ten or more rows, which return
	 * before it. Any failure shows a Refresh problem toast.
	 */
	public void AggiornaPensieri(){
		// The request runs on its own thread; what it brings back is shown on the UI thread.
		new Thread(new Runnable() {
		@Override
		public void run() {
		try{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			HttpParams httpParams = new BasicHttpParams();
			HttpClient client = new DefaultHttpClient(httpParams); 
			HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
			HttpPost requestPensieri = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php"); 
			String lat = checklog.getLat();
			String lon = checklog.getLong();
			String iduser = checklog.getIdUtente();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
			nameValuePairs.add(new BasicNameValuePair("ricerca","1"));
	        nameValuePairs.add(new BasicNameValuePair("latitudine",lat));
	        nameValuePairs.add(new BasicNameValuePair("longitudine",lon));
	        nameValuePairs.add(new BasicNameValuePair("idutente",iduser));
			requestPensieri.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse responsePensieri = client.execute(requestPensieri); 
			HttpEntity entity = responsePensieri.getEntity();
			if (entity != null) {
				InputStream instreampens = entity.getContent();
				// The body becomes a string on the worker thread; only parsing and view changes
				// are posted to the UI thread.
				final String result = RestClient.convertStreamToString(instreampens);            						
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
				try{
			      //Transform String to JSON
			JSONArray jArr = new JSONArray(result);
			// An array whose first object has messaggio 0 means no results; an empty array throws
			// here and ends in the Refresh problem toast.
			JSONObject jObject = jArr.getJSONObject(0);
				  String message = jObject.getString("messaggio");
				if (!message.equals("0")){
					JSONArray jArrPen = new JSONArray(result);
			    	PensieriList.clear();
			    	for (int i=0; i < jArrPen.length(); i++) {
			    		JSONObject jOb = jArrPen.getJSONObject(i); 
			    		if (jOb!=null){
			    			String votato = jOb.getString("voto");
			    			String pensiero = jOb.getString("messaggio");
			    			String votipos = jOb.getString("voto+");
			    			String votineg = jOb.getString("voto-");
			    			String username = jOb.getString("username");
			    			String userid = jOb.getString("idutente");
			    			String idmess = jOb.getString("idmess");
			    			String salvato = jOb.getString("salva");
			    			String colore = jOb.getString("colore");
			    			String data = jOb.getString("data");
			    			String idfb = jOb.getString("idfacebook");
			    			String indirizzo = jOb.getString("indirizzo");
			    			String distanza = jOb.getString("distanza");
			    			String lati = jOb.getString("latitudine");
			    			String longi = jOb.getString("longitudine");
			    			String commenti = jOb.getString("commenti");
			    			String temp = jOb.getString("temp");
			    			String image = jOb.getString("immagine");
			    			String tipo = jOb.getString("tipo");
			    			PensieriList.add(new PensieroRiga(username,pensiero,votato,votipos,votineg,deviceuid,userid,idmess,salvato,indirizzo,colore,data,idfb,distanza,lati,longi,commenti,temp,image,tipo,"0"));
			    		}
			    	}
			    	// Uses the slider's real progress, unlike onCreate, which filters at 400.
			    	int rag = raggioPensieri.getProgress();
		    		messagecount = raggioPensieri(rag);
				}else{
					messagecount = 0;
				}
				if (messagecount>999){
		    		String divi = String.valueOf(messagecount/1000.0);
		    		String res = divi.substring(0,3);
		    		if (res.endsWith(".")) res = res.substring(0,2);
		    		messagenum.setText(res+"K");
		    		messagenum.setTextSize(17);
		    	}else if(messagecount==0){
		    		messagenum.setText("1");
		    		PensieriRaggio.clear();
		    		PensieriRaggio.add(new PensieroRiga("message_nopensieri",getString(R.string.activity_pensierivicini_nopensieri),"1","0","0",deviceuid,"1","1","1","","cc0200","","0","0","","","0","0","0","0","0"));
		    		ThinkAdapter adapterraggio= new ThinkAdapter(PensieriviciniActivity.this, R.layout.riga_pensiero, PensieriRaggio);
		    		listViewPensieri.setClickable(true);
		    		listViewPensieri.setAdapter(adapterraggio);
		    	}else if(messagecount>=10){
		    		messagenum.setText(String.valueOf(messagecount));
		    		return;
		    	}else{
		    		messagenum.setText(String.valueOf(messagecount));
		    	}
				Toast.makeText(PensieriviciniActivity.this, getString(R.string.refresh_avvenuto), Toast.LENGTH_LONG).show();
				}catch(Throwable e){
				Toast.makeText(PensieriviciniActivity.this, "Refresh problem", Toast.LENGTH_LONG).show();
				}
				}
				});
			}
		}catch(Throwable e){
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
		Toast.makeText(PensieriviciniActivity.this, "Refresh problem", Toast.LENGTH_LONG).show();
		}
		});
		}
		}
		}).start();
	}
	/**
	 * Downloads and decodes an image while blocking the calling thread; returns null on an
	 * IOException, and BitmapFactory returns null for data it cannot decode. AsyncShowImage calls
	 * it from its background thread.
	 */
	public Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	/**
	 * Fetches the comments of one thought: the row's comment button is disabled during the
	 * request, parsed comments are appended to PensieriCommento, and the dialog opens only on
	 * success with at least one comment.
	 */
	private class AsyncLeggiCommenti extends AsyncTask<String[], Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute and onPostExecute run on the UI thread, so the button is touched only
			// there; doInBackground changes data alone.
			btn_leggiCommenti.setEnabled(false);
		    btn_leggiCommenti.setClickable(true);
		}

		@Override
		protected Boolean doInBackground(String[]... params) {
			try{
				String deviceuid = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
				String Iduser = checklog.getIdUtente();
				// The parent id arrives as the first element of the first array argument.
				String idpensiero = params[0][0];
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				HttpParams httpParams = new BasicHttpParams(); 
				HttpClient client = new DefaultHttpClient(httpParams); 
				HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php"); 
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("deviceuid",deviceuid));
				nameValuePairs.add(new BasicNameValuePair("commenti","commenti"));
				nameValuePairs.add(new BasicNameValuePair("idutente",Iduser));
				nameValuePairs.add(new BasicNameValuePair("parentid",idpensiero));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String jsonPensieri = RestClient.convertStreamToString(instream);
					
					// A body of null plus a newline means no comments; the list is then left as it
					// is and no dialog opens.
					if (!jsonPensieri.equals("null\n")){
						JSONArray jArr = new JSONArray(jsonPensieri);
						for (int i=0; i < jArr.length(); i++) {
		    				JSONObject jObject = jArr.getJSONObject(i); 
		    				String idmess = jObject.getString("idmess");
		    				String idfb = jObject.getString("idfacebook");
		    				String voto = jObject.getString("voto");	
		    				String salva = jObject.getString("salva");
		    				String messaggio = jObject.getString("messaggio");
		    				String colore = jObject.getString("colore");
		    				String votipos = jObject.getString("voto+");
		    				String votineg = jObject.getString("voto-");
		    				String idUtente = jObject.getString("idutente");
		    				String username = jObject.getString("username");
		    				String datains = jObject.getString("datains");
		    				String indirizzo = jObject.getString("indirizzo");
		    				String lat = jObject.getString("latitudine");	
		    				String lon = jObject.getString("longitudine");	
		    				String commenti = jObject.getString("commenti");	
		    				String temp = jObject.getString("temp");	
		    				String image = jObject.getString("immagine");	
		    				// Comment rows have no distance, type 0 and start untranslated; their
		    				// commento field is the commenti value, and the date comes from
		    				// datains.
		    				PensieriCommento.add(new PensieroRiga(username,messaggio,voto,votipos,votineg,deviceuid,idUtente,idmess,salva,indirizzo,colore,datains,idfb,"",lat,lon,commenti,temp,image,"0","0"));
						}
						
					}
						
				}
				return true;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);
	    	btn_leggiCommenti.setEnabled(true);
		    btn_leggiCommenti.setClickable(true);
			// The button is enabled again whatever happened; the dialog opens only when the
			// request succeeded and PensieriCommento holds at least one row.
			if (result==true) {
				if (PensieriCommento.size()>0) {
					showCommenti(PensieriCommento,idParent);
				}	
			}	
	    }
	}
}
