package bridetec.solution.eWall;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

import bridetec.solution.eWall.gcm.GCMIntentService;

public class Receiver extends GCMBroadcastReceiver { 
    @Override 
    // className is the name of your extended IntentService.
    protected String getGCMIntentServiceClassName(Context context) {
        // When your Broadcast Receiver receives the intent,
        // start up your GCM Services
    	Log.i("<<<<>>>>","New Receiver");
        // Using getName() instead of a literal keeps this correct if GCMIntentService is renamed
        // or moved.
        return GCMIntentService.class.getName();  
    } 

 }
