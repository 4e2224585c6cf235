/*
 * Checks the font picker in the Free build: its preview buttons take the stored colour, a locked
 * font leaves the row alone, and a free pick is saved and then redrawn by a restarted Principal.
 * The Intent the picker starts is handed straight to a new Principal, so the test follows the
 * value from the row to the clock's typeface.
 */
package cydavio.havim;

import static cydavio.havim.Ayuda.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FontsTest {

	@Test
	public void previewsSaveTheFontAndPrincipalDrawsIt() {
		guardar("Color", "#FF3366FF");
		Fonts f = Robolectric.buildActivity(Fonts.class).setup().get();
		// Preview buttons are the siblings of FontA1 whose text is 12:45, and all 14 of them must
		// use the stored colour.
		ViewGroup lista = (ViewGroup) f.findViewById(R.id.FontA1).getParent();
		int previas = 0;
		for (int i = 0; i < lista.getChildCount(); i++)
			if (lista.getChildAt(i) instanceof Button && "12:45".equals(((Button) lista.getChildAt(i)).getText().toString())) {
				assertEquals(Color.parseColor("#FF3366FF"), ((Button) lista.getChildAt(i)).getCurrentTextColor());
				previas++;
			}
		assertEquals(14, previas);

		f.findViewById(R.id.FontD1).performClick();
		assertEquals("Available only in Payment Version", ShadowToast.getTextOfLatestToast());
		assertEquals("reloj_fontA1", leer("Fuente"));
		f.findViewById(R.id.buttonGetPro).performClick();
		assertEquals("market://details?id=havim.cydavio", shadowOf(f).getNextStartedActivity().getDataString());

		// A second picker shows that Close finishes only itself, while the first picker stays
		// open.
		Fonts otra = Robolectric.buildActivity(Fonts.class).setup().get();
		vista(otra.getWindow().getDecorView(), "Close").performClick();
		assertTrue(otra.isFinishing());

		assertFalse(f.isFinishing());
		f.findViewById(R.id.FontA2).performClick();
		assertEquals("reloj_fontA2.ttf", leer("Fuente"));
		assertTrue(f.isFinishing());
		// The restart carries CLEAR_TOP. Principal loads the saved name through createFromAsset
		// because it starts with reloj_font and ends with .ttf.
		Intent reinicio = shadowOf(f).getNextStartedActivity();
		assertTrue((reinicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Principal p = Robolectric.buildActivity(Principal.class, reinicio).setup().get();
		assertEquals("reloj_fontA2.ttf", PrincipalTest.familia((TextView) p.findViewById(R.id.reloj)));
	}
}
