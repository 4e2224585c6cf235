/*
 * Drives the settings screen through Robolectric against the single settings row that Ayuda
 * writes, and checks what each control stores, shows or starts. Every test opens the screen on a
 * fresh default row, clicks controls, then reads columns back or pops the next started activity
 * from the shadow. Actions guarded by a dialog take effect only after aceptar, and the clear-all
 * restart appears only after the main looper has run for four seconds.
 */
package cydavio.havim;

import static cydavio.havim.Ayuda.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionesTest {

	/**
	 * Writes the default row first so the screen's reads find it, then runs create, start and
	 * resume through setup.
	 */
	static Configuraciones abrir() {
		guardar();
		return Robolectric.buildActivity(Configuraciones.class).setup().get();
	}

	static boolean marcado(Configuraciones c, int id) {
		return ((CompoundButton) c.findViewById(id)).isChecked();
	}

	static void atras(Configuraciones c) {
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Clicks the positive button of the newest dialog, then idles the main looper so any work the
	 * click posts has run before the test reads the row.
	 */
	static void aceptar() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(0);
	}

	@Test
	public void opensWithStoredValuesAndFreeLimits() {
		Configuraciones c = abrir();
		assertTrue(marcado(c, R.id.checkBoxAutoOn));
		assertFalse(marcado(c, R.id.checkBoxScreenSaver));
		for (int id : new int[] {R.id.radio_24hrs, R.id.radio_glow_off, R.id.radio_notif_off, R.id.radio_edge_off,
				R.id.radio_font_system_no, R.id.radio_show_DateAlarmBattery})
			assertTrue(marcado(c, id));

		// In the Free build the 12-hour radio only shows a toast and the 24-hour radio stays
		// checked, and hiding the date line is refused the same way. The row stays untouched:
		// ColumnaDisponible keeps several flags in one string, which Principal tests with
		// contains.
		c.findViewById(R.id.radio_12hrs).performClick();
		assertEquals("Available only in Payment Version", ShadowToast.getTextOfLatestToast());
		assertTrue(marcado(c, R.id.radio_24hrs));
		c.findViewById(R.id.radio_hide_DateAlarmBattery).performClick();
		assertTrue(marcado(c, R.id.radio_show_DateAlarmBattery));
		assertEquals("Off", leer("AmPm"));
		assertEquals("OffFontSystemNo", leer("ColumnaDisponible"));

		// The Get Pro button opens a store page, and the e-mail radio sets a subject that names
		// the Free build.
		c.findViewById(R.id.buttonGetPro).performClick();
		assertEquals("market://details?id=havim.cydavio", shadowOf(c).getNextStartedActivity().getDataString());
		c.findViewById(R.id.radio_eMailUs).performClick();
		assertEquals("Email Night Clock Free", shadowOf(c).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
		// Close finishes the screen without relaunching the clock, unlike the back key in the next
		// test.
		vista(c.getWindow().getDecorView(), "Close").performClick();
		assertTrue(c.isFinishing());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void changesAreSavedAndReopenPrincipal() {
		Configuraciones c = abrir();
		// Each toggle is written to the row at once, without leaving the screen.
		c.findViewById(R.id.checkBoxAutoOn).performClick();
		assertEquals("Off", leer("Autoencendido"));
		c.findViewById(R.id.radio_24hrs).performClick();
		assertEquals("Hour Format set as: 00:00 hours", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.radio_notif_off).performClick();
		assertEquals("Show Notifications: Deactivated", ShadowToast.getTextOfLatestToast());
		// Switching notifications off starts no other screen.
		assertNull(shadowOf(c).getNextStartedActivity());
		c.findViewById(R.id.radio_edge_off).performClick();
		assertEquals("Off", leer("EdgeDer"));
		// Back relaunches Principal so it rereads the row, and finishes the settings screen.
		atras(c);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(Principal.class.getName(), i.getComponent().getClassName());
		assertTrue(c.isFinishing());
	}

	@Test
	public void alwaysOnAsksForPhoneStateAndADenialUnchecksIt() {
		Configuraciones c = abrir();
		// The click alone does not save Always On. The dialog must be accepted first, and a
		// phone-state permission request then follows.
		c.findViewById(R.id.checkBoxScreenSaver).performClick();
		assertEquals("Off", leer("Screensaver"));
		aceptar();
		assertEquals("On", leer("Screensaver"));
		assertEquals(1010, shadowOf(c).getLastRequestedPermission().requestCode);
		// A denial unchecks the box and writes Off back, so the row does not keep On without the
		// permission.
		c.onRequestPermissionsResult(1010, new String[] {Manifest.permission.READ_PHONE_STATE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(marcado(c, R.id.checkBoxScreenSaver));
		assertEquals("Off", leer("Screensaver"));
	}

	@Test
	public void clearAllEmptiesTheDataFolderAndRestarts() {
		Configuraciones c = abrir();
		c.findViewById(R.id.radio_clearAll).performClick();
		aceptar();
		// Without storage permissions, accepting only requests them, and the data folder survives.
		assertEquals(1616, shadowOf(c).getLastRequestedPermission().requestCode);
		// Discards the activity the shadow records for the permission request, so the later null
		// check can only see a restart.
		shadowOf(c).getNextStartedActivity(); // the permission request
		// The app's data folder is the parent of the cache folder and holds the databases folder.
		File datos = c.getCacheDir().getParentFile();
		assertTrue(new File(datos, "databases").exists());

		shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		c.findViewById(R.id.radio_clearAll).performClick();
		aceptar();
		// With the permissions granted the folder is removed at once. The relaunch of Principal
		// waits on the looper, so it only shows after 4000 ms.
		assertFalse(new File(datos, "databases").exists());
		assertNull(shadowOf(c).getNextStartedActivity());
		esperar(4000);
		assertEquals(Principal.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}
}
