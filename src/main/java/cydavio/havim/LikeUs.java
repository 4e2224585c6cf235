package cydavio.havim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Full-screen activity that shows a remote page in a WebView and turns custom URL schemes from
 * that page into dialer, mail, store, toast, reload and exit actions.
 */
public class LikeUs extends Activity {

	private ProgressBar progressBarLoadingWeb;

	String tipoApp = "Free";
	String AppID = "CydaVio";
	/**
	 * Field initializers run in declaration order, so AppID and tipoApp must stay above this line.
	 * With the values shown the query is "appID=CydaVioFree".
	 */
	String urlPrincipal = "https://www.appmarket.example/apps/AndroidApp/AppMarket/likeus.php?appID="+AppID+tipoApp;
	/**
	 * Stays "No" until onPageFinished sets it to "Si"; the 55-second timer in CargarURL reads it.
	 */
	String CargaCompleta = "No";
	/**
	 * Holds the 55-second checks, so that onDestroy can drop those still pending.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webview);


		String idioma = Locale.getDefault().getLanguage();
		// Appends the device language code, for example "&idioma=es".
		CargarURL(urlPrincipal+"&idioma="+idioma);

	}

	/**
	 * Each call installs a new WebViewClient and schedules another 55-second timeout.
	 */
	private void CargarURL(String urlPorVisitar ) {
		progressBarLoadingWeb = (ProgressBar)findViewById(R.id.progressBarLoadingWeb);
		progressBarLoadingWeb.setVisibility(View.VISIBLE);


		WebView engine = (WebView) findViewById(R.id.webView);				
		engine.getSettings().setJavaScriptEnabled(true);



		// Handle the custom URL schemes, else load the page normally
		engine.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {


				// Defaults are a blank address and body, and AppID as the subject unless the link
				// supplies "&asunto=".
				String solicitud = " ";
				String mensaje = " ";
				String asunto = AppID;

				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
					return true;
				}
				else if (url.startsWith("mailto:")) {
					solicitud = url.replaceFirst("mailto:", "").trim();
					solicitud = solicitud.replaceFirst("%40", "@");

					// Existe mensaje?
					if (solicitud.contains("&mensaje=")) {
						String str[] = solicitud.split("&mensaje=", -1);
						solicitud = str[0]; 

						mensaje = str[1];
						mensaje =mensaje.replace("-br-" , "\n");
						mensaje =mensaje.replace("-es-" , " ");

						//Existe Subject?
						if (mensaje.contains("&asunto=")) {
							String str1[] = mensaje.split("&asunto=", -1);
							mensaje = str1[0]; 
							asunto = str1[1];
						}
					}


					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain").putExtra(Intent.EXTRA_EMAIL,new String[] { solicitud });
					i.putExtra(Intent.EXTRA_SUBJECT,asunto);
					i.putExtra(Intent.EXTRA_TEXT,mensaje);
					startActivity(i);

					return true;
				}
				else if (url.startsWith("gotomarket:")) {
					solicitud = url.replaceFirst("gotomarket:", "").trim();

					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+solicitud)));

					return true;
				}
				else if (url.startsWith("muestratexto:")) {
					solicitud = url.replaceFirst("muestratexto:", "").trim();
					Toast.makeText(getBaseContext(), solicitud, Toast.LENGTH_SHORT)
					.show();

					return true;
				}
				else if (url.startsWith("reloadwifi:")) {
					// Reloads urlPrincipal with the &idioma parameter, as onCreate does, unless
					// CheckNetworkState has already closed the screen.
					if (CheckNetworkState())
						CargarURL(urlPrincipal+"&idioma="+Locale.getDefault().getLanguage());

					return true;
				}
				else if (url.startsWith("close:")) {

					// 1. Instantiate an AlertDialog.Builder with its constructor
					AlertDialog.Builder builder = new AlertDialog.Builder(LikeUs.this);

					// 2. Chain together various setter methods to set the dialog characteristics
					builder.setIcon(R.drawable.close)
					.setTitle("Exit")
					.setCancelable(true)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					// 3. Get the AlertDialog from create()
					AlertDialog dialog = builder.create();
					dialog.show();

					return true;
				}
				// Any other URL loads inside the WebView (return false), with the spinner shown
				// until onPageFinished.
				CheckNetworkState();
				progressBarLoadingWeb = (ProgressBar)findViewById(R.id.progressBarLoadingWeb);
				progressBarLoadingWeb.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Marks the load as complete, so the pending timeouts do nothing.
				CargaCompleta = "Si";
				String texttoShow = "";
				super.onPageFinished(view, url);

				ScrollView myScroll = (ScrollView) findViewById(R.id.scrollView);
				myScroll.scrollTo(0, 0);

				// Any URL containing "http" hides the spinner.
				if (url.contains("body=") || url.contains("http")) {
					progressBarLoadingWeb = (ProgressBar)findViewById(R.id.progressBarLoadingWeb);
					progressBarLoadingWeb.setVisibility(View.GONE);
				}

				// This check comes after the hide above, so these pages keep the spinner visible.
				if (url.contains("objetos_c3w")) {
					progressBarLoadingWeb = (ProgressBar)findViewById(R.id.progressBarLoadingWeb);
					progressBarLoadingWeb.setVisibility(View.VISIBLE);

				}

				// Every "-" and "%20" becomes a space. The toast shows everything after
				// "textToShow=", which may be empty.
				if (url.contains("textToShow=")) {
					texttoShow = url.trim();
					texttoShow = texttoShow.replace("-", " ");
					texttoShow = texttoShow.replace("%20", " ");

					String str[] = texttoShow.split("textToShow=", -1);
					texttoShow = str[1];
					Toast.makeText(getBaseContext(), texttoShow, Toast.LENGTH_SHORT)
					.show();



				}

			}

			// Fires for any failed resource request; only a failed main page closes the activity.
			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {

				if (request.isForMainFrame()) {
					Toast.makeText(getBaseContext(), "No Internet?",Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			// An HTTP error status on the main page also closes the activity.
			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {

				if (request.isForMainFrame()) {
					Toast.makeText(getBaseContext(), "Error Internet",Toast.LENGTH_SHORT).show();
					finish();
				}
			}

		});
		engine.loadUrl( urlPorVisitar );

		// After 55000 ms (55 s), if no page has finished loading and the activity still exists,
		// this opens Principal and closes this activity.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (CargaCompleta.equals("No")) {
					Toast.makeText(getBaseContext(), "No Internet?",Toast.LENGTH_SHORT).show();        				 
					startActivity(new Intent(getBaseContext(), Principal.class));
					finish();
				}


			}
		}, 55000);  


	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * A public void method taking a View is the form that android:onClick in a layout can bind to.
	 */
	public void CerrarPopUp(View view) {
		finish(); 
	}

	// Check Internet Connection
	public boolean CheckNetworkState() {


		// Returns false when there is no active, available, connected network. In that case it
		// also opens Principal and finishes this activity.
		boolean hayConexion = true;
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		//  Check if there is any connectivity
		if (conMgr.getActiveNetworkInfo() == null
				|| !conMgr.getActiveNetworkInfo().isAvailable()
				|| !conMgr.getActiveNetworkInfo().isConnected()) {

			WebView engine = (WebView) findViewById(R.id.webView);
			WebSettings webSettings = engine.getSettings();
			webSettings.setJavaScriptEnabled(true);

			Toast.makeText(getBaseContext(), "¿ No Internet ?",Toast.LENGTH_SHORT).show();
			startActivity(new Intent(getBaseContext(), Principal.class));
			finish();

			hayConexion = false;
		}

		return hayConexion;

	}

	// code to handle internal WebPage back events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button; go back in history or close
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Only the first press counts (repeat count 0), so holding Back steps back one page.
			// On the first page, Back closes the activity.
			WebView myWebView = (WebView) findViewById(R.id.webView);
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		// If it wasn't the Back key, bubble up to the default system behavior
		return super.onKeyDown(keyCode, event);
	}
}
