/*
 * Sends the broadcasts the receiver listens for and checks which Principal start, or which service
 * start or stop, each one causes for the stored row. Starts and stops are popped in order from the
 * application shadow, so each assertion consumes one, and null means nothing further was queued.
 * The Always On test also drives a fake proximity sensor and the main looper clock to time the
 * screen-off wake-up.
 */
package cydavio.havim;

import static cydavio.havim.Ayuda.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnReceiverTest {

	ShadowApplication app;

	@Before
	public void setUp() {
		// Each test begins with a sticky battery broadcast that is unplugged, so the charging
		// state is fixed unless a test sends another.
		app = shadowOf((Application) app());
		bateria(false);
	}

	/** The extra of the next Principal started, or null when none was. */
	String principal() {
		// Every Principal start must carry CLEAR_TOP. The key of the first extra tells which
		// action was asked, and an empty string means a start without extras.
		Intent i = app.getNextStartedActivity();
		if (i == null)
			return null;
		assertEquals(Principal.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return i.getExtras() == null ? "" : i.getExtras().keySet().iterator().next();
	}

	String servicio(boolean iniciado) {
		Intent i = iniciado ? app.getNextStartedService() : app.getNextStoppedService();
		return i == null ? null : i.getComponent().getShortClassName();
	}

	@Test
	public void firstBroadcastWritesDefaultRowAndPowerTurnsTheClockOn() {
		// The first broadcast writes the default row. Power then turns the clock on, because
		// Autoencendido defaults to On, and no service starts.
		difundir(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals("Welcome to Night Clock", ShadowToast.getTextOfLatestToast());
		assertEquals("On", leer("Autoencendido"));
		assertEquals("encender", principal());
		assertNull(servicio(true));

		guardar("AppActiva", "Si", "Screensaver", "On", "ShowNotifications", "iconos");
		// While the clock is active, power opens no second clock. It starts the notification
		// listener first and then the Always On service.
		difundir(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertNull(principal());
		assertEquals(".NotificationGet", servicio(true));
		assertEquals(".WakeUpServicio", servicio(true));

		// Unplugging closes an active clock and does nothing when the clock is inactive.
		difundir(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertEquals("apagar", principal());
		guardar("AppActiva", "No");
		difundir(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertNull(principal());
	}

	@Test
	public void bootClosesTheClockAndStartsAlwaysOn() {
		guardar();
		difundir(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(principal());
		guardar("Screensaver", "On");
		// The reboot action closes the clock and, with Always On stored, starts its service again.
		difundir(new Intent("android.intent.action.REBOOT"));
		assertEquals("apagar", principal());
		assertEquals(".WakeUpServicio", servicio(true));
	}

	@Test
	public void phoneStates() {
		guardar("AppActiva", "Si", "Screensaver", "On");
		// One Intent is reused, and each putExtra replaces EXTRA_STATE. Ringing closes the clock
		// and stops Always On, off-hook stops it again without opening anything, and idle starts
		// it again without opening the clock.
		Intent estado = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		difundir(estado.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		assertEquals("apagarPorLlamada", principal());
		assertEquals(".WakeUpServicio", servicio(false));
		difundir(estado.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		assertEquals(".WakeUpServicio", servicio(false));
		assertNull(principal());
		difundir(estado.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		assertEquals(".WakeUpServicio", servicio(true));
		assertNull(principal());
	}

	@Test
	public void wakeUpServicioTurnsTheClockOnAfterScreenOff() {
		guardar("Screensaver", "On");
		ShadowSensorManager sensores = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
		// With a proximity sensor present the service listens to it, and the listener list is
		// checked empty after each wake-up.
		Sensor proximidad = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		sensores.addSensor(proximidad);
		ServiceController<WakeUpServicio> servicio = Robolectric.buildService(WakeUpServicio.class).create().startCommand(0, 1);
		difundir(new Intent(Intent.ACTION_SCREEN_OFF));
		// The wake-up comes one second after screen off: nothing has started at 900 ms, and the
		// start is there at 1000 ms.
		esperar(900);
		assertNull(principal());
		esperar(100);
		assertEquals("encenderFromScreenOff", principal());
		assertTrue(sensores.getListeners().isEmpty());

		// A covered sensor puts the start off until it reads above 0 again.
		difundir(new Intent(Intent.ACTION_SCREEN_OFF));
		// A reading of 0 holds the start back for the whole 9000 ms, and a later reading of 5 lets
		// it follow.
		sensores.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximidad).setValues(new float[] {0}).build());
		esperar(9000);
		assertNull(principal());
		sensores.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximidad).setValues(new float[] {5}).build());
		esperar(8000);
		assertEquals("encenderFromScreenOff", principal());

		difundir(new Intent(Intent.ACTION_SCREEN_OFF));
		// Screen on before the delay ends cancels the pending start.
		difundir(new Intent(Intent.ACTION_SCREEN_ON));
		esperar(10000);
		assertNull(principal());
		assertTrue(sensores.getListeners().isEmpty());

		// Once the service is destroyed, screen off does nothing, while connecting power still
		// starts the clock.
		servicio.destroy();
		difundir(new Intent(Intent.ACTION_SCREEN_OFF));
		esperar(10000);
		assertNull(principal());
		difundir(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals("encender", principal());
		assertTrue(sensores.getListeners().isEmpty());
	}
}
