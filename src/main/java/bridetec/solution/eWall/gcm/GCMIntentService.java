/*
 * Receives push events from GCM and turns them into status-bar notifications. The constructor
 * hands the sender id to the base service, and registration or unregistration ids are forwarded to
 * ServerUtilities so the app server can track the device. onMessage reads the "eWall" text and the
 * optional "url" extras and, when text is present, calls generateNotification. The same method
 * also runs for server-deleted messages with a fixed text. generateNotification builds a tap
 * target, which is NotificheView with the URL or MainActivity without one, posts the notification,
 * and rebroadcasts the text through CommonUtilities.displayMessage under a wake lock.
 */
package bridetec.solution.eWall.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.MainActivity;
import bridetec.solution.eWall.NotificheView;

/**
 * La classe a cui viene passato il messaggio derivato da GCM
 */
public class  GCMIntentService extends GCMBaseIntentService {

    /**
     * Hides the TAG constant of CommonUtilities inside this class; the annotation silences the
     * warning about that.
     */
    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
            super(CommonUtilities.SENDER_ID);
    }


    @Override
    protected void onRegistered(Context context, String registrationId) {
            Log.i("", "Device registered: regId = " + registrationId);
            // Sends the new id to the app server; without this step the server has no id to
            // address pushes to this device.
            ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
            Log.i("", "Device unregistered");
            ServerUtilities.unregister(context, registrationId);
    }

    /**
     * Messagio in arrivo
     *
     */
    @Override
    protected void onMessage(Context context, Intent intent) {

    	// A message without an "eWall" extra produces no notification. The "url" extra may be
    	// null, and null later selects MainActivity as the tap target.
    	String bckMessage = intent.getExtras().getString("eWall");
    	final String notificheUrl = intent.getExtras().getString("url");
    	if (bckMessage != null) {
    		Log.i("Received message", bckMessage);
    		// notifies user
    		generateNotification(context, bckMessage, notificheUrl);
    	}
   }

    /**
     * messaggio cancellato
     *
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
            Log.i("", "Received deleted messages notification");
            // A deleted-messages event carries no payload, so a fixed text is shown, and the null
            // URL makes a tap open MainActivity.
            String message = "Notifica Cancellata";
            // notifies user
            generateNotification(context, message, null);
    }

    @Override
    public void onError(Context context, String errorId) {
            Log.i("", "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
            // log message
            Log.i("", "Received recoverable error: " + errorId);
            // Delegates to the base class, whose return value tells the library whether to retry
            // the failed operation.
            return super.onRecoverableError(context, errorId);
    }

    /**
     * Notifica sulla barra di avviso
     *
     */
    private static void generateNotification(Context context, String message, String notificheUrl) {
            // The launcher icon id is also the notification id passed to notify, so each new
            // notification replaces the previous one instead of stacking.
            int icon = R.drawable.ic_launcher;
                    long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent;
            //SE C'è L'URL APRE LA NOTIFICA, ALTRIMENTI L'APP
            if (notificheUrl != null) {
                    notificationIntent = new Intent(context, NotificheView.class);
                    notificationIntent.putExtra("url", notificheUrl);
            } else {
                notificationIntent = new Intent(context, MainActivity.class);
            }

            // CLEAR_TOP plus SINGLE_TOP delivers the intent to an existing instance at the top of
            // the stack instead of creating a second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent whose extras are overwritten, so the most recent URL wins for all of
            // them.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The pattern alternates off and on durations in milliseconds, so {0, 250, 0, 250}
            // gives two 250 ms on-phases with a 0 ms gap, felt as one 500 ms buzz.
            long[] vibratePattern = new long[4];
            vibratePattern[1] = 250;
            vibratePattern[3] = 250;

            Notification notification;

            Notification.Builder builder = new Notification.Builder(context);

            builder.setSmallIcon(icon)
                    .setContentTitle(":: eWall ::")
                    .setContentText(message)
                    .setContentIntent(intent)
                    .setWhen(when)
                    .setAutoCancel(true)
                    // Play default notification sound
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(vibratePattern);

            // getNotification is the older Notification.Builder name for build.
            notification = builder.getNotification();

            notificationManager.notify(icon, notification);
            // The wake lock spans only the broadcast send and is released right after it.
            WakeLocker.acquire(context);
            CommonUtilities.displayMessage(context, message);
            WakeLocker.release();
    }
}
