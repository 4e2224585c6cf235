package cydavio.havim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class Carrito extends Activity {

	private ProgressBar progressBarLoadingWeb;
	String tipoApp = "Free";
	String AppID = "CydaVio";
	/**
	 * The ID is AppID followed by tipoApp, giving appID=CydaVioFree with the default values.
	 */
	String urlPrincipal = "https://www.appmarket.example/android/market/index.php?appID=" + AppID + tipoApp;
	String CargaCompleta = "No";
	// Holds the 55-second checks, so that onDestroy can drop those still pending.
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the window throws; that is why
		// both window calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webview);
		
		//Envio el idioma actual del dispositivo ////////
		String idioma = Locale.getDefault().getLanguage();
		// The language code is appended to the query, e.g. "en" gives
		// ...appID=CydaVioFree&idioma=en.
		CargarURL(urlPrincipal +"&idioma=" +idioma);
	}

	private void CargarURL(String urlPorVisitar) {

		
		//Recupero la barra de progreso
		progressBarLoadingWeb = (ProgressBar) findViewById(R.id.progressBarLoadingWeb);
		progressBarLoadingWeb.setVisibility(View.VISIBLE);

		//////////////////////////////////////////////////////////////////////////////
		//Dentro del webview estoy controlando los link clickeados por el usuario///////
		//////////////////////////////////////////////////////////////////////////////
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			//Obtenemos todos los eventos clickeados
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				
				if (url.startsWith("tel:")){
					//Abro el marcador con el número
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				else if (url.startsWith("mailto:")){
					
					// replaceFirst only touches the first occurrence, so only one "%40" becomes
					// "@".
					String solicitud =url.replaceFirst("mailto:", "").trim().replaceFirst("%40", "@");
					String email = solicitud;
					String body = " ";
					String subject = AppID;
					
					
					//Si tiene mensaje lo separo del correo
					if (solicitud.contains("&mensaje=")){
						
						
						// The limit -1 keeps an empty message after "&mensaje=". For
						// "mailto:X%40Y&mensaje=Hi-br-there&asunto=S" the email is "X@Y", the body
						// is "Hi\nthere" and the subject is "S".
						String[] separated = solicitud.split("&mensaje=", -1);
						email = separated[0]; 
						body = separated[1].replace("-br-", "\n");
						
						// The subject is only found when "&asunto=" comes after "&mensaje=";
						// otherwise the subject stays AppID.
						if (body.contains("&asunto=")){
							
							//Si tiene asunto
							String[] separated2 = body.split("&asunto=", -1);		
							body = separated2[0]; 
							subject = separated2[1]; 
							
						}
						
					}
					
					String[] mailto = { email };
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain").putExtra(Intent.EXTRA_EMAIL, mailto);
					i.putExtra(Intent.EXTRA_SUBJECT, subject);
					i.putExtra(Intent.EXTRA_TEXT, body);
					startActivity(i);
					return true;
				}
				//Ir a market
				else if (url.startsWith("gotomarket:")){
					
					String solicitud =url.replaceFirst("gotomarket:", "").trim();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + solicitud)));
					
					return true;
				}
				//Si quiero mostrar un Mensaje
				else if (url.startsWith("muestratexto:")){
						
					String solicitud =url.replaceFirst("muestratexto:", "").trim();
					
					Toast.makeText(getBaseContext(),  solicitud,
							Toast.LENGTH_SHORT).show();
					
					return true;
				}
				//Si no hay Internet debo recargar
				else if (url.startsWith("reloadwifi:")){
					
					//Recargo la url principal de la app, con el idioma, si hay red
					if (CheckNetworkState())
						CargarURL(urlPrincipal +"&idioma=" +Locale.getDefault().getLanguage());					
					return true;
				}
				else if (url.startsWith("close:")){
					
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Carrito.this);
					
					builder.setIcon(R.drawable.close).setTitle("Exit")
					.setCancelable(true).setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Carrito.this.finish();
								}
							}).setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
										}
									});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					
					return true;
				}
				else{
					
					CheckNetworkState();
					
					//Vuelvo a mostrar la barra de progreso
					progressBarLoadingWeb 		= (ProgressBar) findViewById(R.id.progressBarLoadingWeb);
					progressBarLoadingWeb		.setVisibility(View.VISIBLE);
					super.onPageFinished(view, url);
					// Returning false lets the WebView load every other URL itself, while the true
					// returns above keep custom schemes out of it.
					return false;						
				}
			}

			//Destruir el loader
			@Override
			public void onPageFinished(WebView view, String url) {
				// The 55-second timer reads this flag, and any finished page sets it, including
				// the first.
				CargaCompleta="Si";
				super.onPageFinished(view, url);
				
			     ScrollView myScroll 	= (ScrollView) findViewById(R.id.scrollView);
				 myScroll.scrollTo(0, 0);
								
				if(url.contains("body=") || url.contains("http")){
					progressBarLoadingWeb	= (ProgressBar) findViewById(R.id.progressBarLoadingWeb);
					progressBarLoadingWeb	.setVisibility(View.GONE);
				}
				
				// This check comes after the hide above, so for these URLs the bar stays visible.
				if(url.contains("objetos_c3w")){
					progressBarLoadingWeb	= (ProgressBar) findViewById(R.id.progressBarLoadingWeb);
					progressBarLoadingWeb	.setVisibility(View.VISIBLE);
				}
	
	
				if(url.contains("textToShow=")){
					// Every "-" and "%20" becomes a space, and the shown text is everything after
					// "textToShow=", which may be empty.
					String texttoShow =url.trim().replace("-", " ").replace("%20", " ");
					String[] separated = texttoShow.split("textToShow=", -1);
					texttoShow = separated[1];
	
					Toast.makeText(getBaseContext(),  texttoShow,
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only a failed main page closes the screen, not a failed image or icon.
				if (request.isForMainFrame()) {
					Toast.makeText(getBaseContext(), "No Internet?", Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
			
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				if (request.isForMainFrame()) {
					Toast.makeText(getBaseContext(), "Error Internet", Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
			
		});

		//Cargar la url
		webView.loadUrl(urlPorVisitar);

		//Si la carga demora más de 55 segundos vuelvo a la pantalla principal
		// Each CargarURL call posts its own check. Once a page has finished, every pending check
		// does nothing, and onDestroy drops them all.
		handler.postDelayed(new Runnable() {
			public void run() {

				if(CargaCompleta.equals("No")){
					Toast.makeText(getBaseContext(), "No Internet?", Toast.LENGTH_SHORT).show();              
					startActivity(new Intent(getBaseContext(),Principal.class));
					finish();
				}
			}
		}, 55000);
	}

	public boolean CheckNetworkState() {

		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The null test must come first, because the other two calls would fail on a null result.
		if(cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()){ 
			
			WebView webView = (WebView) findViewById(R.id.webView);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			Toast.makeText(getBaseContext(), "¿ No Internet ?", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(getBaseContext(),Principal.class));
			finish();
			return false;
		}


		return true;
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	//Cerrar popUP
	public void CerrarPopUp(View view) { 
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count must be zero so that holding the key steps back only one page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			WebView webView = (WebView) findViewById(R.id.webView);
			if(webView.canGoBack()) webView.goBack(); else finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);	
	}
}
