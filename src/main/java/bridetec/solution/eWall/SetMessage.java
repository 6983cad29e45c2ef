/*
 * Shows a screen where the user sets how long a message lasts and whether it repeats, then posts
 * it to a web service. onCreate looks up the views, sets up the Facebook helper and sends the
 * three segmented radio groups to onCheckedChanged, which recolours the chosen segment and shows
 * or hides the repetition controls while keeping adesso_ripeti and ripetiSempre in step. The
 * date-picker handlers write the picked day as text into datainizio or datafine and parse it into
 * datain or datafin. SendSetMessaggio turns the checked buttons into codes, reads the message,
 * anonymity flag and colour from the launching Intent and the position and user id from the
 * application object, then sends a form POST from an AsyncTask and returns to MainActivity when a
 * response arrives. publishPost, the progress-dialog helpers and onActivityResult deal with
 * posting to the user's Facebook feed.
 */
package bridetec.solution.eWall;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.component.SegmentedRadioGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each segmented group reports its check changes through onCheckedChanged, which tells the groups
 * apart by comparing references.
 */
public class SetMessage extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener{

	TextView testofine,datainizio,datafine;
	FrameLayout framedatafine;
	CheckBox persempre;
	/**
	 * The pattern matches the text the picker listeners build, which has no zero padding; numeric
	 * fields still parse, so "5-3-" followed by a year is accepted.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");  
	/**
	 * These stay null until a date is picked, and a failed parse leaves the previous value in
	 * place.
	 */
	Date datafin,datain;
	/**
	 * Holds 0 for a single message and 1 for a repeating one; it is set by segmentText_doppio and
	 * chooses the branch in SendSetMessaggio.
	 */
	int adesso_ripeti=0;
	/**
	 * These are read once in onCreate and give the starting date of every picker; month is
	 * zero-based, as in Calendar.
	 */
	private Calendar cal;
	private int day;
	private int month;
	private int year;
	RadioButton rp_giorni,rp_settimana,rp_mesi,rp_anni;
	RadioButton duraOra,durataGiorno,durataSettimana;
	ImageButton  calendarInizio,calendarFine;
	SegmentedRadioGroup segmentText_triplo,segmentText_doppio,segmentText_quattro;
	EditText bt_datafine;
	Toast mToast;
	private static final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds
	/**
	 * These codes are sent to the server as strings; ripetiSempre is "1" while persempre is
	 * checked.
	 */
	String ripetidurata="0",ripetiTipo="0",ripetiSempre="1";
	/**
	 * This is the application object cast in onCreate; it supplies latitude, longitude and user id
	 * for the POST.
	 */
	GlobalVariable posizione;
	private ProgressDialog mProgressDialog;

	
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Set to true when publishPost has to ask for publish permission before it can post.
     */
    private boolean pendingPublishReauthorization = false;
    
    /**
     * The permissions that publishPost needs in the session, as checked by isSubsetOf.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    
    
    /**
     * Fetched again in onResume; onActivityResult forwards login results to it.
     */
    private SimpleFacebook mSimpleFacebook;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.activity_set_message);
		//Change Color ActionBar
        ActionBar ab = getActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BA2330")));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        // The title is wrapped in a font tag so that Html.fromHtml renders it in the colour given
        // there.
        ab.setTitle(Html
        	    .fromHtml("<font color='#ffffff'>"+getString(R.string.title_activity_set_message)+"</font>"));
         
        mSimpleFacebook=SimpleFacebook.getInstance(this);
        
        //Simple Facebook configuration
        Permission[] permissions = new Permission[] {
            Permission.PUBLIC_PROFILE,
            Permission.USER_GROUPS,
            Permission.USER_BIRTHDAY,
            Permission.USER_LIKES,
            Permission.USER_PHOTOS,
            Permission.USER_VIDEOS,
            Permission.USER_FRIENDS,
            Permission.USER_EVENTS,
            Permission.USER_VIDEOS,
            Permission.USER_RELATIONSHIPS,
            Permission.READ_STREAM,
            Permission.PUBLISH_ACTION
            };
            
            // Permissions are requested a few at a time rather than all at once, and posts default
            // to the FRIENDS audience.
            SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
            .setAppId("YOUR_FACEBOOK_APP_ID")
            .setNamespace("eWall")
            .setPermissions(permissions)
            .setDefaultAudience(SessionDefaultAudience.FRIENDS)
            .setAskForAllPermissionsAtOnce(false)
            .build();
        
            // This installs the configuration for the library as a whole, so later SimpleFacebook
            // calls use these permissions and settings.
            SimpleFacebook.setConfiguration(configuration);
        
        
        
        //TextView fine
        testofine=(TextView) findViewById(R.id.TextViewFine);
        
        //Inizializzo gli EditText, Checkbox...
         calendarInizio= (ImageButton) findViewById(R.id.DataInizioButton);
        
         calendarFine= (ImageButton) findViewById(R.id.DataFineButton);
        
         duraOra=(RadioButton) findViewById(R.id.button_one);
         durataGiorno=(RadioButton) findViewById(R.id.button_two);
         durataSettimana=(RadioButton) findViewById(R.id.button_three);
         rp_giorni=(RadioButton) findViewById(R.id.button_gior);
         rp_settimana=(RadioButton) findViewById(R.id.button_settimane);
         rp_mesi=(RadioButton) findViewById(R.id.button_mesi);
         rp_anni=(RadioButton) findViewById(R.id.button_anni);
         
         cal= Calendar.getInstance();
         day = cal.get(Calendar.DAY_OF_MONTH);
         month = cal.get(Calendar.MONTH);
         year = cal.get(Calendar.YEAR);
         datainizio= (TextView) findViewById(R.id.DataInizio);
         datafine = (TextView) findViewById(R.id.DataFine);
         framedatafine= (FrameLayout) findViewById(R.id.Framedatafine);
         persempre= (CheckBox) findViewById(R.id.chkSempre);
         // The cast works only if the app's declared Application class is GlobalVariable;
         // otherwise it throws ClassCastException.
         posizione= (GlobalVariable) getApplication();
         
         //Attivo la data di fine ripetizione
          persempre.setOnClickListener(new View.OnClickListener() {

       	    // Checking the box clears the end-date text but leaves datafin holding whatever was
       	    // parsed last.
       	    @Override
       	    public void onClick(View v) {
       	        // Perform action on clicks, depending on whether it's now checked
       	        if (((CheckBox) v).isChecked()) {
       	        	datafine.setText("");
       	        	datafine.setClickable(false);
       	            datafine.setAlpha(0.3f);
       	            // The end-date row is removed from the layout while the message repeats forever.
       	            datafine.setVisibility(View.GONE);
       	            testofine.setVisibility(View.GONE);
       	            framedatafine.setVisibility(View.GONE);
       	            ripetiSempre="1";
       	        } else {
       	        	// Unchecking shows the end-date controls again so that an end date can be
       	        	// picked.
       	        	ripetiSempre="0";
       	        	datafine.setClickable(true);
       	            datafine.setAlpha(1f);
       	            datafine.setVisibility(View.VISIBLE);
       	            testofine.setVisibility(View.VISIBLE);
       	            framedatafine.setVisibility(View.VISIBLE);
       	        }
       	    }
       	});
      
         //Inizialialize segmentText
         segmentText_triplo = (SegmentedRadioGroup)findViewById(R.id.segment_text_triplo);   
         // All three groups share this activity as listener, so one callback handles every segment
         // change.
         segmentText_triplo.setOnCheckedChangeListener(this);
         
         segmentText_doppio = (SegmentedRadioGroup)findViewById(R.id.segment_text_doppio);   
         segmentText_doppio.setOnCheckedChangeListener(this);
         
         segmentText_quattro = (SegmentedRadioGroup)findViewById(R.id.segment_text_quattro);   
         segmentText_quattro.setOnCheckedChangeListener(this);
         
         //Change the button selection 
         segmentText_triplo.getChildAt(0).setBackgroundColor(Color.parseColor("#BA2330"));//attivo al primo caricamento
         segmentText_triplo.getChildAt(1).setBackgroundColor(Color.WHITE);
         segmentText_triplo.getChildAt(2).setBackgroundColor(Color.WHITE);
         
         segmentText_doppio.getChildAt(0).setBackgroundColor(Color.parseColor("#BA2330"));//attivo al primo caricamento
         segmentText_doppio.getChildAt(1).setBackgroundColor(Color.WHITE);

         segmentText_quattro.getChildAt(0).setBackgroundColor(Color.parseColor("#BA2330"));//attivo al primo caricamento
         segmentText_quattro.getChildAt(1).setBackgroundColor(Color.WHITE);
         segmentText_quattro.getChildAt(2).setBackgroundColor(Color.WHITE);
         segmentText_quattro.getChildAt(3).setBackgroundColor(Color.WHITE);
         
         // The toast is created once with empty text and kept in mToast.
         mToast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
	}
	
	/**
	 * Handles the duration, repeat on/off and repeat-unit groups; each branch colours the chosen
	 * child and resets its siblings to white.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//selezione della durata
		if(group == segmentText_triplo)
		{
			if (checkedId==R.id.button_one)
			{
				segmentText_triplo.getChildAt(0).setBackgroundColor(Color.parseColor("#BA2330")); 
				segmentText_triplo.getChildAt(1).setBackgroundColor(Color.WHITE);
				segmentText_triplo.getChildAt(2).setBackgroundColor(Color.WHITE);
				// Durations one and two make the first repeat-unit segment usable again, undoing
				// what the third duration does.
				segmentText_quattro.getChildAt(0).setClickable(true);
				segmentText_quattro.getChildAt(0).setAlpha(1f);
			}
			else if(checkedId==R.id.button_two)
			{	
				segmentText_triplo.getChildAt(0).setBackgroundColor(Color.WHITE);
				segmentText_triplo.getChildAt(1).setBackgroundColor(Color.parseColor("#BA2330"));
				segmentText_triplo.getChildAt(2).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(0).setClickable(true);
				segmentText_quattro.getChildAt(0).setAlpha(1f);
			}
			else if(checkedId==R.id.button_three)
			{					
				segmentText_triplo.getChildAt(0).setBackgroundColor(Color.WHITE);
				segmentText_triplo.getChildAt(1).setBackgroundColor(Color.WHITE);
				segmentText_triplo.getChildAt(2).setBackgroundColor(Color.parseColor("#BA2330"));
				// Choosing the third duration fades and disables the first repeat-unit segment and
				// moves the check from rp_giorni to rp_settimana, so a daily repeat cannot be
				// chosen with this duration.
				segmentText_quattro.getChildAt(0).setClickable(false);
				segmentText_quattro.getChildAt(0).setAlpha(0.3f);
				rp_giorni.setChecked(false);
				rp_settimana.setChecked(true);
			}
		}
		//attivazione della ripetizione
		if(group == segmentText_doppio)
		{
			// These views are looked up on each call; the local datainizio and datafine hide the
			// fields of the same names but refer to the same views.
			TextView ripeti=(TextView) findViewById(R.id.TextViewRipeti);
			TextView inizio=(TextView) findViewById(R.id.TextViewInizia);
			TextView fine=(TextView) findViewById(R.id.TextViewFine);
			
			TextView datainizio=(TextView) findViewById(R.id.DataInizio);
			TextView datafine=(TextView) findViewById(R.id.DataFine);
			
			RadioButton giorno=(RadioButton) findViewById(R.id.button_gior);
			RadioButton settimana=(RadioButton) findViewById(R.id.button_settimane);
			RadioButton mese=(RadioButton) findViewById(R.id.button_mesi);
			RadioButton anno=(RadioButton) findViewById(R.id.button_anni);
			// Single-message mode: adesso_ripeti becomes 0 and every repetition control is hidden,
			// while the segmentText_quattro group itself stays visible.
			if (checkedId==R.id.button_one_bis)
			{
				segmentText_doppio.getChildAt(0).setBackgroundColor(Color.parseColor("#BA2330")); 
				segmentText_doppio.getChildAt(1).setBackgroundColor(Color.WHITE);
				adesso_ripeti=0;
				segmentText_quattro.setVisibility(View.VISIBLE);
				
				ripeti.setVisibility(View.GONE);
				inizio.setVisibility(View.GONE);
				fine.setVisibility(View.GONE);
				
				giorno.setVisibility(View.GONE);
		        settimana.setVisibility(View.GONE);
		        mese.setVisibility(View.GONE);
		        anno.setVisibility(View.GONE);
		        
		        datainizio.setVisibility(View.GONE);
		        datafine.setVisibility(View.GONE);
		        persempre.setVisibility(View.GONE);
		        
		        calendarInizio.setVisibility(View.GONE);
		        calendarFine.setVisibility(View.GONE);
			}
			else if(checkedId==R.id.button_two_bis)
			{	
				segmentText_doppio.getChildAt(0).setBackgroundColor(Color.WHITE);
				segmentText_doppio.getChildAt(1).setBackgroundColor(Color.parseColor("#BA2330"));
				// Repeating mode: adesso_ripeti becomes 1 and the repeat controls are shown,
				// starting with the repeat-forever option checked.
				adesso_ripeti=1;
				segmentText_quattro.setVisibility(View.VISIBLE);

				ripeti.setVisibility(View.VISIBLE);
				inizio.setVisibility(View.VISIBLE);
				fine.setVisibility(View.VISIBLE);
				giorno.setVisibility(View.VISIBLE);
		        settimana.setVisibility(View.VISIBLE);
		        mese.setVisibility(View.VISIBLE);
		        anno.setVisibility(View.VISIBLE);
		        datainizio.setVisibility(View.VISIBLE);
		        datafine.setVisibility(View.VISIBLE);
		        persempre.setVisibility(View.VISIBLE);
		        // setChecked does not call the persempre click listener, so ripetiSempre is set and
		        // the end-date views are hidden by hand on the next lines.
		        persempre.setChecked(true);
		        ripetiSempre="1";
		        datafine.setVisibility(View.GONE);
		        testofine.setVisibility(View.GONE);
		        framedatafine.setVisibility(View.GONE);
		        	
		        calendarInizio.setVisibility(View.VISIBLE);
		        calendarFine.setVisibility(View.VISIBLE);
			}
			
		}
		if(group == segmentText_quattro)
		{
			// Repeat-unit group: only the segment of the checked unit gets the highlight colour.
			if(checkedId==R.id.button_gior)
			{	
				segmentText_quattro.getChildAt(0).setBackgroundColor(Color.parseColor("#BA2330")); 
				segmentText_quattro.getChildAt(1).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(2).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(3).setBackgroundColor(Color.WHITE);
			}
			else if(checkedId==R.id.button_settimane)
			{
				segmentText_quattro.getChildAt(0).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(1).setBackgroundColor(Color.parseColor("#BA2330"));
				segmentText_quattro.getChildAt(2).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(3).setBackgroundColor(Color.WHITE);						
			}
			else if(checkedId==R.id.button_mesi)
			{	
				segmentText_quattro.getChildAt(0).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(1).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(2).setBackgroundColor(Color.parseColor("#BA2330"));
				segmentText_quattro.getChildAt(3).setBackgroundColor(Color.WHITE);						
			}
			else if(checkedId==R.id.button_anni)
			{	
				segmentText_quattro.getChildAt(0).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(1).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(2).setBackgroundColor(Color.WHITE);
				segmentText_quattro.getChildAt(3).setBackgroundColor(Color.parseColor("#BA2330"));					
			}
		}
	}
	//Click Calendar 
	public void clickcalendar(View v)
	{
		 // Opens a picker for the view that was clicked; the DataInizio id fills the start date
		 // and DataFine fills the end date.
		 int id = v.getId();
	        switch(id) {
	       
	        case R.id.DataInizio:

		        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// monthOfYear is zero-based, so one is added; for example, dayOfMonth 5
						// and monthOfYear 2 give text that begins "5-3-".
						datainizio.setText(new StringBuilder().append(dayOfMonth).append("-").append(monthOfYear + 1).append("-").append(year));
						try {
							// The displayed text is parsed again so that datain matches what the
							// user sees; a failure is only logged.
							datain = formatter.parse(datainizio.getText().toString());
						} catch (Throwable e) {
							Log.i("Parse exception: ", e.toString());
						}
					}
				}, year, month, day);
				
		        dpd.show();
			break;
	        
	        case R.id.DataFine:
	        	
	        	DatePickerDialog dpd2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// The end date is built the same way as the start date and parsed into
						// datafin.
						datafine.setText(new StringBuilder().append(dayOfMonth).append("-").append(monthOfYear + 1).append("-").append(year));
						try {
							datafin = formatter.parse(datafine.getText().toString());
							
						} catch (Throwable e) {
							Log.i("Parse exception: ", e.toString());
						}
					}
				}, year, month, day);
				
		        dpd2.show();
		        break;
		        
	        default: break;
	        } 
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_message, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
	
	//Indietro
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = false;
		
	    int id = item.getItemId();
		    
	    switch(id) {
		case android.R.id.home:
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing WriteMessage instance and
				// finishes the activities above it in the task.
				Intent intent_home = new Intent(this, WriteMessage.class);
				intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_home);
				result = true;
		break;
		
        default:
            // Any other item is left to the default handling.
            result= super.onOptionsItemSelected(item);
        }
        return result;
	}
	
	//Button calendar to set Date Start
	public void CalendarInizio(View view)
	{
		// Button version of the start-date picker; it opens on the date read in onCreate, not on
		// the last date picked.
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				datainizio.setText(new StringBuilder().append(dayOfMonth).append("-").append(monthOfYear + 1).append("-").append(year));
				try {
					datain = formatter.parse(datainizio.getText().toString());
				} catch (Throwable e) {
					Log.i("Parse exception: ", e.toString());
				}
			}
		}, year, month, day);
		
        dpd.show();
		
	}
	//Calendar to set Date Finish
	public void CalendarFine(View view)
	{
		// Button version of the end-date picker, with the same text format and parsing as the
		// start date.
		DatePickerDialog dpd2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				datafine.setText(new StringBuilder().append(dayOfMonth).append("-").append(monthOfYear + 1).append("-").append(year));
				try {
					datafin = formatter.parse(datafine.getText().toString());
					
				} catch (Throwable e) {
					Log.i("Parse exception: ", e.toString());
				}
			}
		}, year, month, day);
		
        dpd2.show();		
	}
	
	/**
	 * Starts MainActivity and finishes this screen; the Facebook callback and onActivityResult
	 * call it.
	 */
	public void goHome(){
		Intent intent = new Intent(SetMessage.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	//Button Send
	public void SendSetMessaggio(View view)
	{
		// Repeat unit code: giorni gives "0", settimana "1", mesi "2", and anything else gives
		// "3", including when nothing is checked.
		if (rp_giorni.isChecked())
		{
			ripetiTipo="0";
		}
		else if (rp_settimana.isChecked())
		{
			ripetiTipo="1";
		}
		else if (rp_mesi.isChecked())
		{
			ripetiTipo="2";
		}
		else
		{
			ripetiTipo="3";
		}
		
		// Duration code: the first button gives "0", the second "1", otherwise "2".
		if (duraOra.isChecked())
		{
			ripetidurata="0";
		}
		else if (durataGiorno.isChecked())
		{
			ripetidurata="1";
		}
		else
		{
			ripetidurata="2";
		}
				
		String lat=posizione.getLat();
	    String lon=posizione.getLong();
	    String Iduser=posizione.getIdUtente();
	    // The message text, anonymity flag and colour come as extras from the Intent that started
	    // this activity.
	    String testopensiero=getIntent().getStringExtra("pensiero");
	    String setAnonimo=getIntent().getStringExtra("setanonimo");
	    String ColoreTesto=getIntent().getStringExtra("colore");
	    
		// Lifts StrictMode's checks for the calling thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		//Timeout connessione al server
	    HttpParams httpParams = new BasicHttpParams();
	    final HttpClient client = new DefaultHttpClient(httpParams);
	    // 10 s to connect and 10 s of read inactivity. A timeout shows the "check delivery" toast
	    // because the server may already have the post.
	    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
	    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);	    
	    // The endpoint is the url_service string resource followed by the script name.
	    final HttpPost request = new HttpPost(getString(R.string.url_service)+"ewall_adapter.php");
	    
	    // The device's ANDROID_ID is sent as deviceuid.
	    String deviceuid=Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
	    
	    if (adesso_ripeti==0)
	    {
	    	//encode for message with accents or apostrophes
			String encodedPensiero;
			
			try {
				// The UTF-8 bytes are decoded as ISO-8859-1, one char per byte, so the form
				// entity's default ISO-8859-1 encoding sends the original UTF-8 bytes; a two-byte
				// accented letter becomes two percent escapes.
				encodedPensiero = new String(testopensiero.getBytes("UTF-8"),"ISO-8859-1");
				// Single-message form: eleven fields, with no repeat type, end date or
				// repeat-forever flag.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
				nameValuePairs.add(new BasicNameValuePair("deviceuid", deviceuid));
				nameValuePairs.add(new BasicNameValuePair("commento", encodedPensiero));
				nameValuePairs.add(new BasicNameValuePair("oggetto", "titolo"));
				nameValuePairs.add(new BasicNameValuePair("idutente", Iduser));
				nameValuePairs.add(new BasicNameValuePair("latitudine", lat));
				nameValuePairs.add(new BasicNameValuePair("longitudine", lon));
				nameValuePairs.add(new BasicNameValuePair("anonimo", setAnonimo));
				nameValuePairs.add(new BasicNameValuePair("ripeti", "1"));
				nameValuePairs.add(new BasicNameValuePair("colore", ColoreTesto));
				nameValuePairs.add(new BasicNameValuePair("ripetidurata", ripetidurata));
				nameValuePairs.add(new BasicNameValuePair("datainizio", datainizio.getText().toString()));

				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The POST runs on a thread of its own; its outcome is shown on the UI thread.
				new AsyncTask<Void, Void, HttpEntity>() {
				// Keeps the exception so that onPostExecute can tell a failed request apart from
				// other null results.
				Throwable errore;
				@Override
				protected HttpEntity doInBackground(Void... params) {
				try {
				HttpResponse response =client.execute(request);
				HttpEntity entity = response.getEntity();
				// The connection manager is shut down after the entity is obtained, when the
				// request succeeds.
				client.getConnectionManager().shutdown();
				return entity;
				} catch (Throwable e) {
					errore = e;
					return null;
				}
				}
				@Override
				protected void onPostExecute(HttpEntity entity) {
				// Success is judged only by a non-null entity; the HTTP status code is not read.
				if(entity != null)
				{
					Toast.makeText(SetMessage.this, "Pensiero inviato", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(SetMessage.this, MainActivity.class);
					// CLEAR_TOP together with finish means going back does not return to this
					// form.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				else if (errore != null) {
					Toast.makeText(SetMessage.this, "Connessione internet debole. Controlla l'avvenuto invio", Toast.LENGTH_LONG).show();
				}
				}
				}.execute();
			} catch (Throwable e) {
				// This catch covers the encoding and form building on this thread; errors in the
				// network call are handled in onPostExecute.
				Toast.makeText(this, "Connessione internet debole. Controlla l'avvenuto invio", Toast.LENGTH_LONG).show();
			}
		}
		else
		{	
			try {
				// Repeating-message form: fourteen fields here, plus datafine added after the date
				// checks.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(14);
				String encodedPensiero;
				
				encodedPensiero = new String(testopensiero.getBytes("UTF-8"),"ISO-8859-1");
			    nameValuePairs.add(new BasicNameValuePair("deviceuid", deviceuid));
				nameValuePairs.add(new BasicNameValuePair("commento", encodedPensiero));
				nameValuePairs.add(new BasicNameValuePair("colore", ColoreTesto));
				nameValuePairs.add(new BasicNameValuePair("oggetto", "titolo"));
				nameValuePairs.add(new BasicNameValuePair("idutente", Iduser));
				nameValuePairs.add(new BasicNameValuePair("latitudine", lat));
				nameValuePairs.add(new BasicNameValuePair("longitudine", lon));
				nameValuePairs.add(new BasicNameValuePair("anonimo", setAnonimo));
				nameValuePairs.add(new BasicNameValuePair("ripeti", "1"));
				nameValuePairs.add(new BasicNameValuePair("ripetidurata", ripetidurata));
				nameValuePairs.add(new BasicNameValuePair("ripetiquanto", "1"));
				nameValuePairs.add(new BasicNameValuePair("ripetitipo", ripetiTipo));
				nameValuePairs.add(new BasicNameValuePair("ripetisempre",ripetiSempre));
				nameValuePairs.add(new BasicNameValuePair("datainizio", datainizio.getText().toString()));
				// proseguo decides whether the POST is sent at all.
				boolean proseguo;
				if (persempre.isChecked())
				{
					// With repeat-forever on, only a start date is needed and datafine is sent
					// empty.
					if ((datainizio.getText().toString().length()>0))
					{
						proseguo=true;
					}
					else
					{
						proseguo=false;
					}
					nameValuePairs.add(new BasicNameValuePair("datafine", ""));
				}
				else
				{
					// Otherwise both dates need text, and the start must be strictly earlier, so
					// equal dates give compareTo 0 and are rejected.
					if ((datainizio.getText().toString().length()>0) && (datafine.getText().toString().length()>0))
					{if(datain.compareTo(datafin)<0)
						{
							proseguo=true;
						}
						else
						{
							Toast.makeText(this, "La data di fine deve essere posteriore a quella di inizio.", Toast.LENGTH_LONG).show();
						proseguo=false;
						}
					}
					else
					{
						proseguo=false;
					}
					nameValuePairs.add(new BasicNameValuePair("datafine", datafine.getText().toString()));					
				}
				
				// When proseguo is false nothing is sent; after a date-order failure the user sees
				// both that toast and the missing-dates toast.
				if (proseguo)
				{
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// The POST runs on a thread of its own; its outcome is shown on the UI thread.
					new AsyncTask<Void, Void, HttpEntity>() {
					Throwable errore;
					@Override
					protected HttpEntity doInBackground(Void... params) {
					try {
					HttpResponse response =client.execute(request);
					HttpEntity entity = response.getEntity();
					client.getConnectionManager().shutdown();
					return entity;
					} catch (Throwable e) {
						errore = e;
						return null;
					}
					}
					@Override
					protected void onPostExecute(HttpEntity entity) {
					if(entity != null)
					{
						Toast.makeText(SetMessage.this, "Pensiero inviato", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(SetMessage.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					else if (errore != null) {
						Toast.makeText(SetMessage.this, "Connessione internet debole.Controlla l'avvenuto invio", Toast.LENGTH_LONG).show();
					}
					}
					}.execute();
				}
				else
				{
					Toast.makeText(this, "Impostare le date nella ripetizione del messaggio", Toast.LENGTH_LONG).show();
				}
				
			} catch (Throwable e) {
				Toast.makeText(this, "Connessione internet debole.Controlla l'avvenuto invio", Toast.LENGTH_LONG).show();
			     
			}
		}

	}
	
	//Facebook sharing
	
	
	private void publishPost(String lat,String lon){

	    // Without an active session nothing is posted and the screen goes straight to goHome.
	    Session session = Session.getActiveSession();
	    
	    // The link points to a map page built from the url_post_mappa resource with lat and long
	    // query parameters.
	    String picture_face=getString(R.string.url_post_mappa) +"lat="+lat+"&long="+lon;

	    
	    if (session != null){
	        // Check for publish permissions	       
	        List<String> permissions = session.getPermissions();
	        // If publish_actions is missing, a new publish permission is requested and the method
	        // returns without posting.
	        if (!isSubsetOf(PERMISSIONS, permissions)) {
	            pendingPublishReauthorization = true;
	            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	        return;
	        }	  
	        
	        // Fields of the feed post: fixed name, caption and description, the map link and a
	        // picture from the url_post_face resource.
	        Bundle postParams = new Bundle();
	        postParams.putString("name", "eWall ha custodito una emozione per te");
	        postParams.putString("caption", "#eWall #emozioni -Vedi dove...");
	        postParams.putString("description", "---------------------------------------");
	        postParams.putString("link",picture_face);
	        postParams.putString("picture", getString(R.string.url_post_face));

	        Request.Callback callback= new Request.Callback() {
	        @Override
	        public void onCompleted(Response response) {
	            // Reading the id of the new post is only used to log whether the response held
	            // one.
	            JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
	            
	            try {
					graphResponse.getString("id");
					Log.i("Post Face", "Post ok");
	            } catch (JSONException e) {
	        	   Log.i("Post Face", "JSON error "+ e.getMessage());
	            }
	            // goHome runs whether or not the id was found.
	            goHome();	            
	        }
	    };
	    
	    // The post goes to the me/feed Graph path with POST.
	    Request request = new Request(session, "me/feed", postParams, 
	            HttpMethod.POST, callback);
	    
	    // The progress dialog is shown before the request starts on its own task.
	    showDialog();
	    RequestAsyncTask task = new RequestAsyncTask(request);
	    task.execute();
	    }
	    else{
	    	goHome();
	    }

	}

	/**
	 * Returns true when every element of subset is in superset, and true for an empty subset; for
	 * example, publish_actions against a set holding only public_profile gives false.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}

	
	/**
	 * The dialog is built on first use and reused after that.
	 */
	protected void showDialog() {
		if (mProgressDialog == null) {
		setProgressDialog();
		}
		mProgressDialog.show();
	}
	
	/**
	 * Does nothing if the dialog was never built or is not showing.
	 */
	protected void hideDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Title and message come from string resources.
	 */
	private void setProgressDialog() {
	mProgressDialog = new ProgressDialog(this);
	mProgressDialog.setTitle(getString(R.string.progress_dialog_titolo));
	mProgressDialog.setMessage(getString(R.string.progress_dialog_messaggio));
	}
             
	@Override
	public void onResume() {
		super.onResume();
		// The helper is fetched again for this activity each time it resumes.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
        
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both Facebook helpers get the result after the framework handles it; RESULT_OK also
        // calls goHome.
        super.onActivityResult(requestCode, resultCode, data);
        // goHome finishes this activity, but the result is still forwarded below.
        if(resultCode == RESULT_OK){
        	goHome();
        }
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
	

}
