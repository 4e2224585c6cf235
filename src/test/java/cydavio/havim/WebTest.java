package cydavio.havim;

import static cydavio.havim.Ayuda.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** LikeUs and Carrito: the same web page rules, each through its own class. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Test
	public void likeUs() {
		pagina(LikeUs.class, "https://www.appmarket.example/apps/AndroidApp/AppMarket/likeus.php?appID=CydaVioFree");
	}

	@Test
	public void carrito() {
		pagina(Carrito.class, "https://www.appmarket.example/android/market/index.php?appID=CydaVioFree");
	}

	static void pagina(Class<? extends Activity> clase, String url) {
		Activity a = Robolectric.buildActivity(clase).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		ShadowWebView sombra = shadowOf(web);
		assertEquals(url + "&idioma=en", sombra.getLastLoadedUrl());
		WebViewClient cliente = sombra.getWebViewClient();

		assertTrue(cliente.shouldOverrideUrlLoading(web, "mailto:ana%40mail.example&mensaje=Hola-br-amigo&asunto=Saludo"));
		Intent correo = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertArrayEquals(new String[] {"ana@mail.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hola\namigo", correo.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Saludo", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		cliente.shouldOverrideUrlLoading(web, "mailto:luis%40mail.example");
		assertEquals("CydaVio", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		cliente.shouldOverrideUrlLoading(web, "tel:555");
		assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
		cliente.shouldOverrideUrlLoading(web, "gotomarket:havim.cydavio");
		assertEquals("market://details?id=havim.cydavio", shadowOf(a).getNextStartedActivity().getDataString());
		cliente.shouldOverrideUrlLoading(web, "muestratexto:Gracias");
		assertEquals("Gracias", ShadowToast.getTextOfLatestToast());
		cliente.shouldOverrideUrlLoading(web, "reloadwifi:");
		assertEquals(url, sombra.getLastLoadedUrl());
		assertFalse(cliente.shouldOverrideUrlLoading(web, "https://www.appmarket.example/otra"));

		cliente.onPageFinished(web, "https://www.appmarket.example/?textToShow=Muchas%20gracias");
		assertEquals("Muchas gracias", ShadowToast.getTextOfLatestToast());
		esperar(55000);
		assertNull(shadowOf(a).getNextStartedActivity());

		sombra.setCanGoBack(true);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, sombra.getGoBackInvocations());
		assertFalse(a.isFinishing());

		cliente.shouldOverrideUrlLoading(web, "close:");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(0);
		assertTrue(a.isFinishing());

		// Without a finished page, Principal after 55 s; an error closes the screen.
		a = Robolectric.buildActivity(clase).setup().get();
		esperar(55000);
		assertEquals(Principal.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(clase).setup().get();
		web = (WebView) a.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onReceivedError(web, null, null);
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(clase).setup().get();
		vista(a.getWindow().getDecorView(), "Close").performClick();
		assertTrue(a.isFinishing());
	}
}
