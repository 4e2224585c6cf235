/*
 * Runs the clock screen on the settings row that Ayuda writes. It checks how each stored value
 * shapes the time, glow, edge, date line and notifications, and how start extras and the pause and
 * resume order move AppActiva. Each abrir builds a new Principal, which reads the row in onCreate,
 * so a test changes the row with guardar and then opens a fresh screen to see the effect. Expected
 * times come from hora, so they follow the device's current clock and locale.
 */
package cydavio.havim;

import static cydavio.havim.Ayuda.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	/**
	 * setup runs create, start and resume, so onResume has already stored AppActiva and posted the
	 * first tick.
	 */
	static Principal abrir(Intent intent) {
		return Robolectric.buildActivity(Principal.class, intent).setup().get();
	}

	static Principal abrir() {
		return abrir(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static TextView texto(Principal p, int id) {
		return (TextView) p.findViewById(id);
	}

	/**
	 * Gives the current time shifted by minutosMas minutes, in the given SimpleDateFormat pattern;
	 * a negative value goes back.
	 */
	static String hora(String formato, int minutosMas) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutosMas);
		return new SimpleDateFormat(formato, Locale.getDefault()).format(c.getTime());
	}

	/**
	 * Returns the family name the typeface shadow records, which for these loads is the asset or
	 * file name.
	 */
	static String familia(TextView v) {
		return ((ShadowLegacyTypeface) org.robolectric.shadow.api.Shadow.extract(v.getTypeface())).getFontDescription().getFamilyName();
	}

	@Test
	public void launcherFirstRunShowsTicksOpensScreensAndCloses() {
		String antes = hora("HH:mm", 0);
		Principal p = abrir();
		assertEquals("Welcome to Night Clock", ShadowToast.getTextOfLatestToast());
		assertEquals("reloj_fontA1", leer("Fuente"));
		assertEquals("Si", leer("AppActiva"));
		TextView reloj = texto(p, R.id.reloj);
		// The minute may roll over between reading it and opening the screen, so either value is
		// accepted.
		assertTrue(reloj.getText().toString().equals(antes) || reloj.getText().toString().equals(hora("HH:mm", 0)));
		assertEquals(Color.parseColor("#FF999999"), reloj.getCurrentTextColor());
		assertEquals(View.VISIBLE, texto(p, R.id.fechaAlarmaBateria).getVisibility());
		assertTrue(texto(p, R.id.fechaAlarmaBateria).getText().toString().startsWith(hora("EEE d MMM", 0)));
		// Clearing the text and then idling one second proves that the repeating tick redraws
		// HH:mm, five characters.
		reloj.setText("");
		esperar(1000);
		assertEquals(5, reloj.getText().length());

		ShadowApplication app = shadowOf((Application) app());
		View raiz = reloj.getRootView();
		String[] botones = {"Settings", "Fonts", "Like us", "Store"};
		Class<?>[] pantallas = {Configuraciones.class, Fonts.class, LikeUs.class, Carrito.class};
		for (int i = 0; i < botones.length; i++) {
			vista(raiz, botones[i]).performClick();
			assertEquals(pantallas[i].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		}
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		// The default row does not hold Screensaver On, so no service is started.
		assertNull(app.getNextStartedService());
	}

	@Test
	public void fontColourAmPmAndGlowFollowTheRow() {
		// glowSolamente paints the digits black and leaves only the shadow in the stored colour.
		// AmPm On switches the pattern to hh:mm a, which gives two digits, a colon, two digits and
		// a marker.
		guardar("Fuente", "reloj_fontB1.ttf", "AmPm", "On", "Color", "#FF00FF00", "GlowEffect", "glowSolamente");
		TextView reloj = texto(abrir(), R.id.reloj);
		assertEquals("reloj_fontB1.ttf", familia(reloj));
		assertTrue(reloj.getText().toString().matches("\\d\\d:\\d\\d \\S+"));
		assertEquals(Color.BLACK, reloj.getCurrentTextColor());
		assertEquals(Color.parseColor("#FF00FF00"), reloj.getShadowColor());

		// A name that is not a reloj_font asset is loaded from /system/fonts under that name.
		guardar("Fuente", "Roboto-Regular.ttf", "GlowEffect", "glowSuave");
		reloj = texto(abrir(), R.id.reloj);
		assertEquals("Roboto-Regular.ttf", familia(reloj));
		float suave = reloj.getShadowRadius();
		guardar("GlowEffect", "glowMedio");
		float medio = texto(abrir(), R.id.reloj).getShadowRadius();
		guardar("GlowEffect", "glowExtremo");
		// The three glow levels use radii of 8, 16 and 25, and with GlowEffect Off no shadow layer
		// is set.
		assertTrue(0 < suave && suave < medio && medio < texto(abrir(), R.id.reloj).getShadowRadius());
		guardar("GlowEffect", "Off");
		assertEquals(0, texto(abrir(), R.id.reloj).getShadowRadius(), 0);
	}

	@Test
	public void edgeRangesIncludingAcrossMidnight() {
		// From two hours ahead to one hour ahead: all day but that hour, so it passes midnight.
		guardar("EdgeIzq", hora("HH:mm", 120) + " - " + hora("HH:mm", 60));
		assertEquals(Gravity.LEFT, texto(abrir(), R.id.reloj).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The right edge is checked after the left one. At 10:00 the range 09:00 - 11:00 matches
		// plainly, so the clock moves right.
		guardar("EdgeIzq", "Off", "EdgeDer", hora("HH:mm", -60) + " - " + hora("HH:mm", 60));
		assertEquals(Gravity.RIGHT, texto(abrir(), R.id.reloj).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// At 10:00 the range 11:00 - 12:00 does not contain minute 600, so the clock stays
		// centred.
		guardar("EdgeDer", hora("HH:mm", 60) + " - " + hora("HH:mm", 120));
		assertEquals(Gravity.CENTER_HORIZONTAL, texto(abrir(), R.id.reloj).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void dateAlarmBatteryLineAndItsHiding() {
		// A charging battery at level 40 of scale 50 gives 40 * 100 / 50, which is the 80% at the
		// end of the line.
		bateria(true);
		Calendar alarma = Calendar.getInstance();
		alarma.add(Calendar.HOUR_OF_DAY, 3);
		AlarmManager am = app().getSystemService(AlarmManager.class);
		am.setAlarmClock(new AlarmManager.AlarmClockInfo(alarma.getTimeInMillis(), null),
				PendingIntent.getBroadcast(app(), 0, new Intent("alarma"), PendingIntent.FLAG_IMMUTABLE));
		String linea = texto(abrir(), R.id.fechaAlarmaBateria).getText().toString();
		// The alarm three hours ahead is formatted with the clock's own pattern, which is 24-hour
		// here.
		assertTrue(linea, linea.endsWith("Alarm " + hora("HH:mm", 180) + "   Battery 80%"));
		// Any ColumnaDisponible value that contains HideDateAlarmBattery hides the line.
		guardar("ColumnaDisponible", "OffFontSystemNoHideDateAlarmBattery");
		assertEquals(View.GONE, texto(abrir(), R.id.fechaAlarmaBateria).getVisibility());
	}

	@Test
	public void startExtrasAndAppActiva() {
		// This extra adds the lock-screen and turn-on flags on top of keep-screen-on, and the mask
		// checks that all three are set.
		Principal p = abrir(new Intent().putExtra("encenderFromScreenOff", "encenderFromScreenOff"));
		int flags = p.getWindow().getAttributes().flags;
		int esperadas = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(esperadas, flags & esperadas);
		assertEquals("Si", leer("AppActiva"));

		// A CLEAR_TOP restart: the old screen pauses, the new one resumes, then the old one stops.
		ActivityController<Principal> viejo = Robolectric.buildActivity(Principal.class).setup();
		// The old screen's pause writes No and the new screen's resume writes Si. The old screen's
		// stop and destroy write nothing, so Si remains.
		viejo.pause();
		ActivityController<Principal> nuevo = Robolectric.buildActivity(Principal.class).setup();
		viejo.stop().destroy();
		assertEquals("Si", leer("AppActiva"));
		nuevo.pause().stop();
		assertEquals("No", leer("AppActiva"));

		guardar("AppActiva", "Si");
		// This extra stores No and finishes in onCreate. onResume then returns early because the
		// activity is finishing, and onPause returns early because reloj was never set.
		assertTrue(abrir(new Intent().putExtra("apagarPorLlamada", "apagarPorLlamada")).isFinishing());
		assertEquals("No", leer("AppActiva"));
	}

	@Test
	public void proInstalledOpensYouHavePro() {
		PackageInfo pro = new PackageInfo();
		pro.packageName = "havim.cydavio";
		// Making the other package appear installed sends the launch to YouHavePro and finishes
		// the clock.
		shadowOf(app().getPackageManager()).installPackage(pro);
		Principal p = abrir();
		assertTrue(p.isFinishing());
		Intent siguiente = shadowOf(p).getNextStartedActivity();
		YouHavePro y = Robolectric.buildActivity(YouHavePro.class, siguiente).setup().get();
		assertEquals("version Free ", ((TextView) y.findViewById(R.id.textViewVersion)).getText().toString());
		// The uninstall button opens the store page for this app's own package and finishes the
		// screen. Back shows a toast and finishes it too.
		y.findViewById(R.id.uninstallFree).performClick();
		assertEquals("market://details?id=cydavio.havim", shadowOf(y).getNextStartedActivity().getDataString());
		assertTrue(y.isFinishing());

		y = Robolectric.buildActivity(YouHavePro.class).setup().get();
		y.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Please\nUninstall Free", ShadowToast.getTextOfLatestToast());
		assertTrue(y.isFinishing());
	}

	@Test
	public void alwaysOnStartsWakeUpServicio() {
		guardar("Screensaver", "On");
		abrir();
		assertEquals(WakeUpServicio.class.getName(),
				shadowOf((Application) app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void notificationsShownByMode() {
		// Three entries are separated by xXx. The third carries two tags, and a tag is cut at the
		// last ].
		String guardadas = "\n[Whatsapp]Ana: HolaxXx\nFiles: Download donexXx\n[SMS][Messenger]Luis: ChaoxXx";
		guardar("ShowNotifications", "iconos", "StringDeNotificaciones", guardadas);
		TextView n = texto(abrir(), R.id.notificaciones);
		assertEquals("[Whatsapp] [SMS][Messenger]", n.getText().toString());
		// Icon mode joins the tags with a space and sets no click listener.
		assertFalse(n.hasOnClickListeners());

		guardar("ShowNotifications", "clickPopUp");
		n = texto(abrir(), R.id.notificaciones);
		assertEquals("[Whatsapp] [SMS][Messenger]", n.getText().toString());
		// In clickPopUp mode a click replaces the tags with the full entries, one per line.
		n.performClick();
		assertEquals("[Whatsapp]Ana: Hola\nFiles: Download done\n[SMS][Messenger]Luis: Chao", n.getText().toString());

		guardar("ShowNotifications", "marquesina");
		n = texto(abrir(), R.id.notificaciones);
		// Marquee mode joins the entries with five spaces on a single scrolling line.
		assertEquals("[Whatsapp]Ana: Hola     Files: Download done     [SMS][Messenger]Luis: Chao", n.getText().toString());
		assertEquals(TextUtils.TruncateAt.MARQUEE, n.getEllipsize());
		assertEquals(1, n.getMaxLines());

		// Both a stored Vacio and the Off mode leave the view empty.
		guardar("StringDeNotificaciones", "Vacio");
		assertEquals("", texto(abrir(), R.id.notificaciones).getText().toString());
		guardar("ShowNotifications", "Off", "StringDeNotificaciones", guardadas);
		assertEquals("", texto(abrir(), R.id.notificaciones).getText().toString());
	}
}
