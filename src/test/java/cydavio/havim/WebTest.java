/*
 * Runs one shared scenario, pagina, against two screens that each show a WebView and differ only
 * in the page they load. The scenario drives the screen's WebViewClient directly. Custom link
 * schemes must produce mail, dial and store intents, toasts, a reload or a close dialog, while an
 * ordinary https link is left to the WebView. It also checks the back key and the fallback to
 * Principal when no page has finished. It checks that an error for the page itself, built with
 * pedido, closes the screen, while an error for a part of the page does not.
 */
package cydavio.havim;

import static cydavio.havim.Ayuda.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

	/** What the WebView hands on with a failed request: the page itself, or a part of it. */
	static WebResourceRequest pedido(final boolean pagina) {
		// Only isForMainFrame varies, and the fixed URL never matters to the checks.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("https://www.appmarket.example/logo.png"); }
			public boolean isForMainFrame() { return pagina; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	static void pagina(Class<? extends Activity> clase, String url) {
		Activity a = Robolectric.buildActivity(clase).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		ShadowWebView sombra = shadowOf(web);
		// The page is expected with an English language parameter appended to the base URL.
		assertEquals(url + "&idioma=en", sombra.getLastLoadedUrl());
		WebViewClient cliente = sombra.getWebViewClient();

		// In the mail link, %40 becomes @ and -br- becomes a line break, while the &mensaje= and
		// &asunto= markers split off the body and subject. True means the link is not loaded in
		// the WebView.
		assertTrue(cliente.shouldOverrideUrlLoading(web, "mailto:ana%40mail.example&mensaje=Hola-br-amigo&asunto=Saludo"));
		Intent correo = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertArrayEquals(new String[] {"ana@mail.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hola\namigo", correo.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Saludo", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		// With no subject marker, the subject falls back to "CydaVio".
		cliente.shouldOverrideUrlLoading(web, "mailto:luis%40mail.example");
		assertEquals("CydaVio", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
		// A marker with nothing after it leaves that part empty.
		cliente.shouldOverrideUrlLoading(web, "mailto:ana%40mail.example&mensaje=");
		assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		cliente.shouldOverrideUrlLoading(web, "mailto:ana%40mail.example&mensaje=Hola&asunto=");
		assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		cliente.shouldOverrideUrlLoading(web, "tel:555");
		assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
		cliente.shouldOverrideUrlLoading(web, "gotomarket:havim.cydavio");
		// The text after gotomarket: becomes the store details id.
		assertEquals("market://details?id=havim.cydavio", shadowOf(a).getNextStartedActivity().getDataString());
		cliente.shouldOverrideUrlLoading(web, "muestratexto:Gracias");
		assertEquals("Gracias", ShadowToast.getTextOfLatestToast());
		cliente.shouldOverrideUrlLoading(web, "reloadwifi:");
		// reloadwifi: loads the same page again, so the last loaded URL stays unchanged.
		assertEquals(url + "&idioma=en", sombra.getLastLoadedUrl());
		// False leaves a plain https link for the WebView itself to load.
		assertFalse(cliente.shouldOverrideUrlLoading(web, "https://www.appmarket.example/otra"));

		// The percent-decoded textToShow value from the finished page's URL is shown as a toast,
		// and an empty value still shows an empty toast.
		cliente.onPageFinished(web, "https://www.appmarket.example/?textToShow=Muchas%20gracias");
		assertEquals("Muchas gracias", ShadowToast.getTextOfLatestToast());
		cliente.onPageFinished(web, "https://www.appmarket.example/?textToShow=");
		assertEquals("", ShadowToast.getTextOfLatestToast());
		// Once a page has finished, 55 s pass without any screen being started.
		esperar(55000);
		assertNull(shadowOf(a).getNextStartedActivity());

		// When the WebView has history, back steps back in it instead of closing the screen.
		sombra.setCanGoBack(true);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, sombra.getGoBackInvocations());
		assertFalse(a.isFinishing());

		// close: only asks for confirmation, and the screen finishes after the positive button is
		// clicked.
		cliente.shouldOverrideUrlLoading(web, "close:");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(0);
		assertTrue(a.isFinishing());

		// Without a finished page, Principal after 55 s; an error of the page, not of a part of it,
		// closes the screen, and a closed screen opens nothing later.
		a = Robolectric.buildActivity(clase).setup().get();
		esperar(55000);
		// A fresh screen whose page never finished starts Principal after 55 s and closes itself.
		assertEquals(Principal.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The controller is kept so that this screen can be destroyed later.
		ActivityController<? extends Activity> pantalla = Robolectric.buildActivity(clase).setup();
		a = pantalla.get();
		web = (WebView) a.findViewById(R.id.webView);
		cliente = shadowOf(web).getWebViewClient();
		// An HTTP error and a general error for a part of the page, each with a null error object,
		// leave the screen open.
		cliente.onReceivedHttpError(web, pedido(false), null);
		cliente.onReceivedError(web, pedido(false), null);
		assertFalse(a.isFinishing());
		cliente.onReceivedError(web, pedido(true), null);
		assertTrue(a.isFinishing());
		// After the closed screen is destroyed, waiting 55 s must start nothing.
		pantalla.pause().stop().destroy();
		esperar(55000);
		assertNull(shadowOf(a).getNextStartedActivity());
		a = Robolectric.buildActivity(clase).setup().get();
		vista(a.getWindow().getDecorView(), "Close").performClick();
		assertTrue(a.isFinishing());
	}
}
