/*
 * Launches Principal under Robolectric as the launcher would, in a 720x400 dp landscape screen,
 * and advances the main looper by one minute so delayed work has run. It then prints the visible
 * text of the window's view tree and draws the whole window into a PNG. Native graphics mode is
 * what lets drawing produce real pixels.
 */
package cydavio.havim;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the default test run): starts Principal the way the
 * launcher does, lets a minute pass, prints what the screen shows and saves it to
 * target/principal.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h400dp-land")
public class StartPrincipal {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Principal principal = Robolectric.buildActivity(Principal.class, launcher).setup().get();
		// This runs every task posted to the main looper with a delay of up to one minute, so the
		// screen shows its state after that time rather than just after start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		View pantalla = principal.getWindow().getDecorView();
		imprimir(pantalla);
		// The bitmap takes the decor view's size after setup has laid it out, so the image covers
		// the whole window.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		try (FileOutputStream png = new FileOutputStream("target/principal.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Saved target/principal.png");
	}

	/**
	 * Depth-first walk that prints texts in tree order, skipping empty ones and those hidden by
	 * the view itself or an ancestor.
	 */
	private static void imprimir(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprimir(((ViewGroup) v).getChildAt(i));
	}
}
