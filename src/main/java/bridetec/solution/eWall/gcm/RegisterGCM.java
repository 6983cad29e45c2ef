package bridetec.solution.eWall.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

/**
 * Classe che sovraintende alla registrazione to Google C2DM Server
 *
 */
public class RegisterGCM {

        // Alert dialog manager
        static AlertDialogManager               alert = new AlertDialogManager();
        //Un AsyncTask è già un thread. Non c'è bisogno di crearne un altro e passargli
        //un riferimento all'AsyncTask, se l'oggetto AsyncTask è istanziato nella classe principale
        //controlla il ciclo di vita del thread e restituisce i risultati alla GUI
        static AsyncTask<Void, Void, Void>      mRegisterTask;
        //Riceve i messaggi inoltrati da GCMIntentService
        public static final BroadcastReceiver mHandleMessageReceiver = new
                        BroadcastReceiver() {
        	//All'arrivo di un messaggio, visualizza il contenuto
            @Override
            public void onReceive(Context context, Intent intent) {
                    Log.d("BroadCast >>>>>>", intent.toString());
                    String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
                    // Waking up mobile if it is sleeping
                    WakeLocker.acquire(context);
                    //Mostro lo stesso messaggio dell'Alert sul GCM dei messaggi in arrivo
                    Toast.makeText(context, newMessage, Toast.LENGTH_LONG).show();
                    WakeLocker.release();
            }
        };
        public static void signIn(final Context context ){
            ////Controlla se c'è la connessione Internet
            ConnectionDetector cd = new ConnectionDetector(context);
            //Se non ci sono Dati o WiFi, stampa un messaggio di Alert
            if (!cd.isConnectingToInternet()) {
                alert.showAlertDialog(context, "Internet Connection Error",
                                                          "Please connect to working Internet connection", false);
                return;
            }
            // Check that the device supports GCM
            GCMRegistrar.checkDevice(context);

            // Manifest-based checks
            GCMRegistrar.checkManifest(context);

            // Registro il BroadcastReceiver
            context.registerReceiver(mHandleMessageReceiver, new
                    IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

            // Get GCM registration id
            final String regId = GCMRegistrar.getRegistrationId(context);


            // se non è registrato su GCM
            if (regId.equals("")) {
                Log.e("register", "--  regId==null  --");
                    // Automatically registers application on startup.
                GCMRegistrar.register(context, CommonUtilities.SENDER_ID);

            } else {
            	Log.e("register", "presente");
                    // Device is on EmotioneWall Server app already
                if (GCMRegistrar.isRegisteredOnServer(context)) {
                            Log.i("GCM >>>>>>>", "Device già registrato");
                } else {
                        // Try to register again, but not in the UI thread.
                        // The task is cancelled in onDestroy().
                        mRegisterTask = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                    // Register on our server
                                ServerUtilities.register(context, regId);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                    mRegisterTask = null;
                            }

                        };
                        mRegisterTask.execute(null, null, null);
                }




            }

        }

        protected void onDestroy() {
                if (mRegisterTask != null) {
                    mRegisterTask.cancel(true);
                }
        }


}
