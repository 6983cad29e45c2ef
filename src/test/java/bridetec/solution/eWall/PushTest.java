/*
 * Drives push notifications the way the device would. deliver hands an intent to Receiver, which
 * starts GCMIntentService; the test then builds that service and runs its onHandleIntent on the
 * same intent. opened reads back the notification posted under the launcher-icon id and returns
 * the intent it would open. The tests cover registration, which must be sent to the server once
 * and skipped on the next start. They also cover message and deleted-messages pushes, and the text
 * chosen for location-service error codes.
 */
package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.Backend;
import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.gcm.GCMIntentService;
import bridetec.solution.eWall.gsrvice.LocationServiceErrorMessages;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private Backend backend;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A fresh backend per test, so registrations seen in one test never come from another.
		backend = Fixtures.backend();
	}

	/** Hands an intent to Receiver as Google's push service would, and runs the service it starts. */
	private void deliver(Intent intent) {
		new Receiver().onReceive(app, intent);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service is built and its onHandleIntent is called directly, so the push is handled
		// synchronously before idle(0) runs the toasts it posts.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().get().onHandleIntent(started);
		Fixtures.idle(0);
	}

	/** The intent the notification showing text opens. */
	private Intent opened(String text) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the launcher icon's resource id used as its
		// notification id. A later push under the same id replaces it, so opened always sees the
		// most recent one.
		Notification n = shadowOf(nm).getNotification(R.drawable.ic_launcher);
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void startRegistersWithGoogleThenSendsTheIdToTheServerOnceAndNotAgainAtNextStart() {
		// The first start has no registration id yet, so it starts the Google REGISTER service.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		// The backend has stored "reg-42" under "device-1", and GCMRegistrar now reports the
		// device as registered on the server.
		assertEquals("reg-42", backend.registrations().get("device-1"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("Dispositivo registrato per le notifiche", ShadowToast.getTextOfLatestToast());
		// the id kept and registered: the next start asks neither Google nor the server
		backend = Fixtures.backend();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(backend.registrations().get("device-1"));
	}

	@Test
	public void messagesNotifyAndOpenTheirUrlOrTheApp() {
		String receive = "com.google.android.c2dm.intent.RECEIVE";
		// A push with only a url and no "eWall" text posts no notification at all.
		deliver(new Intent(receive).putExtra("url", "http://backend.example/news")); // no text: nothing to notify
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		deliver(new Intent(receive).putExtra("eWall", "Nuovo pensiero").putExtra("url", "http://backend.example/news"));
		Intent open = opened("Nuovo pensiero");
		// When a url is present the notification opens NotificheView carrying that url. Without
		// one, it opens MainActivity.
		assertEquals(NotificheView.class.getName(), open.getComponent().getClassName());
		assertEquals("http://backend.example/news", open.getStringExtra("url"));
		deliver(new Intent(receive).putExtra("eWall", "Ciao"));
		assertEquals(MainActivity.class.getName(), opened("Ciao").getComponent().getClassName());
		// A deleted_messages push gets the fixed text "Notifica Cancellata" and opens
		// MainActivity.
		deliver(new Intent(receive).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		assertEquals(MainActivity.class.getName(), opened("Notifica Cancellata").getComponent().getClassName());
	}

	@Test
	public void locationServiceErrorsHaveTheirMessageOrTheUnknownOne() {
		assertEquals(app.getString(R.string.connection_error_network),
				LocationServiceErrorMessages.getErrorString(app, ConnectionResult.NETWORK_ERROR));
		// 999 has no mapped message, so it falls back to connection_error_unknown.
		assertEquals(app.getString(R.string.connection_error_unknown), LocationServiceErrorMessages.getErrorString(app, 999));
	}
}
