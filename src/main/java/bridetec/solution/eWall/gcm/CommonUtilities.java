package bridetec.solution.eWall.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Constants and helpers shared by the GCM classes.
 */
public final class CommonUtilities {

    /**
     * Registration URL of the EmotioneWall Server.
     */
    static final String  SERVER_URL                = "http://backend.example/app/android/register.php";
    /**
     * Google API project id registered to use GCM.
     */
    static final String  SENDER_ID                 = "YOUR_GCM_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    public static final String    TAG              = "eWall GCM";
    /**
     * Intent action used to broadcast a message to be displayed.
     */
    public static final String    DISPLAY_MESSAGE_ACTION   = "bridetec.solution.eWall.gcm.DISPLAY_MESSAGE";
    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String    EXTRA_MESSAGE            = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
