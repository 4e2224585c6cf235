/*
 * Feeds active notifications to the listener service and checks both the stored
 * StringDeNotificaciones and what the open clock shows. The service writes the row before
 * returning, while the clock picks up the change only once the main looper runs.
 */
package cydavio.havim;

import static cydavio.havim.Ayuda.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationListenerService;

@RunWith(RobolectricTestRunner.class)
public class NotificationGetTest {

	static Notification notificacion(String titulo, String texto) {
		return new Notification.Builder(app(), "canal").setContentTitle(titulo).setContentText(texto).build();
	}

	@Test
	public void postsAndRemovalsReachTheClock() {
		// In icon mode the clock shows only the bracketed tags of the stored entries.
		guardar("ShowNotifications", "iconos");
		TextView pantalla = (TextView) PrincipalTest.abrir().findViewById(R.id.notificaciones);
		NotificationGet servicio = Robolectric.setupService(NotificationGet.class);
		ShadowNotificationListenerService sombra = shadowOf(servicio);
		// The expected string shows four rules: the system UI entry is dropped, the colon inside a
		// title is removed, one package gets a bracketed tag, and an entry without a tag begins
		// with its package name.
		String whatsapp = sombra.addActiveNotification("com.whatsapp", 1, notificacion("Ana: la de", "Hola"));
		sombra.addActiveNotification("com.android.systemui", 2, notificacion("USB", "Cargando"));
		sombra.addActiveNotification("com.example.files", 3, notificacion("Descarga lista", null));
		servicio.onNotificationPosted(null);
		assertEquals("\n[Whatsapp]Ana la de: HolaxXx\ncom.example.files: Descarga listaxXx", leer("StringDeNotificaciones"));
		esperar(0);
		assertEquals("[Whatsapp]", pantalla.getText().toString());

		// Once the tagged notification is cancelled, only the untagged entry remains, so the tag
		// line becomes empty.
		servicio.cancelNotification(whatsapp);
		servicio.onNotificationRemoved(null);
		assertEquals("\ncom.example.files: Descarga listaxXx", leer("StringDeNotificaciones"));
		esperar(0);
		assertEquals("", pantalla.getText().toString());
		// With notifications switched off, a new post leaves the stored Vacio unchanged.
		guardar("ShowNotifications", "Off", "StringDeNotificaciones", "Vacio");
		servicio.onNotificationPosted(null);
		assertEquals("Vacio", leer("StringDeNotificaciones"));
	}
}
