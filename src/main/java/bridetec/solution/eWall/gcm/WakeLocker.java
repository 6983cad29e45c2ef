/*
 * Holds one process-wide wake lock that turns the screen on and keeps it on; acquire first
 * releases any lock still held, so repeated calls never hold more than one, and a second release
 * does nothing.
 */
package bridetec.solution.eWall.gcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Tiene sveglio il dispositivo mentre si mostra un messaggio.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "eWall:WakeLock");
		wakeLock.acquire();
	}

	public static synchronized void release() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
