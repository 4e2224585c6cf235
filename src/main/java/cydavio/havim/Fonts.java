/*
 * Lets the user choose the clock font, either from fonts bundled as assets or, when both storage
 * permissions are granted and the saved flag allows it, from TrueType files found in
 * /system/fonts. onCreate first loads the single settings row into the fields with LeerBD. It then
 * colours and sizes the preview buttons and builds one extra button for each system .ttf file.
 * Every choice goes through CrearFont, which stores the name, writes the whole row back with
 * ActualizarBD and restarts Principal. The D to G fonts are applied only when tipoApp is "Pro";
 * otherwise noEsPro shows a toast.
 */
package cydavio.havim;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class Fonts extends Activity {
	
	String tipoApp="Free"; // Pro para Versión Pro. Free para Versión Gratuita.  Verificar si los archivos fonts están dentro de Assets.
	/**
	 * Name of the chosen font, read from column 3. Bundled fonts are stored by asset file name and
	 * system fonts by bare file name, which onCreate compares against each file to place the check
	 * mark.
	 */
	String Fuente;
	String FuenteColor;
	String Autoencendido;
	String GlowEffect; 
	String ShowNotifications ;
	String AmPm ;
	String EdgeIzq ;
	String EdgeDer ;
	String Screensaver;
	String AppActiva;
	String StringDeNotificaciones;
	String ModoPasivo;
	String ZoomClock;
	String ShowCalendario;
	String Dimed;
	String Wallpaper;
	/**
	 * Flag string from column 18. This class only looks for and edits the FontSystemYes and
	 * FontSystemNo tokens, and keeps any other text in it.
	 */
	String ColumnaDisponible;
	private String relojcolor;
	private String idioma;
	private TextView textViewFontsFree;
	private TextView textViewFontsPro;
	private Button buttonGetPro;
	/**
	 * System font scale set by adjustFontScale, and 1 until then. Sizes are divided by it so
	 * previews keep their intended size: with a scale of 1.3, 21/1.3 ≈ 16.15 sp, which the system
	 * scales back to about 21.
	 */
	double escalaFuente=1;
	/**
	 * Reused across loop iterations in onCreate. A button is built only for a regular file, and
	 * this is overwritten before that happens, so the initial value never reaches a button.
	 */
	private String fontName="reloj_fontA2.ttf";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if it is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fonts);
		// This has to run before the checks below, which dereference FuenteColor and
		// ColumnaDisponible, so the settings row must already exist.
		LeerBD();
		// getLanguage returns a lowercase ISO code; only "es" switches texts to Spanish, and every
		// other language keeps the English layout text.
		idioma = Locale.getDefault().getLanguage();
		if (idioma.equals("es")){
			buttonGetPro = (Button) findViewById(R.id.buttonGetPro); 
			buttonGetPro.setText("Obtener Versión Pro");
		}	
		if (tipoApp.equals("Pro")){
			buttonGetPro = (Button) findViewById(R.id.buttonGetPro); 
			buttonGetPro.setVisibility(View.GONE);
			textViewFontsPro = (TextView) findViewById(R.id.textViewFontsPro); 
			textViewFontsPro.setVisibility(View.GONE);
			textViewFontsFree  = (TextView) findViewById(R.id.textViewFontsFree);
			if (idioma.equals("es")){
				textViewFontsFree.setText("Fuentes:");}
			if (!idioma.equals("es")){
				textViewFontsFree.setText("Fonts:");
    		}
        }
		// A stored colour is used only if it contains '#', e.g. "#FFAA0000"; anything else falls
		// back to grey, so Color.parseColor below gets a parseable value.
		if (FuenteColor.contains("#")) {
			relojcolor=FuenteColor;
		}
		else{
			relojcolor="#FF999999";
		}
		// All preview buttons use the clock colour, so fonts look as they would on the clock.
		Button FontA1 = (Button) findViewById(R.id.FontA1) ;
        FontA1.setTextColor(Color.parseColor(relojcolor));
        Button FontA2 = (Button) findViewById(R.id.FontA2) ;
        FontA2.setTextColor(Color.parseColor(relojcolor));
        Button FontB1 = (Button) findViewById(R.id.FontB1) ;
        FontB1.setTextColor(Color.parseColor(relojcolor));
        Button FontB2 = (Button) findViewById(R.id.FontB2) ;
        FontB2.setTextColor(Color.parseColor(relojcolor));
        Button FontC1 = (Button) findViewById(R.id.FontC1) ;
        FontC1.setTextColor(Color.parseColor(relojcolor));
        Button FontC2 = (Button) findViewById(R.id.FontC2) ;
        FontC2.setTextColor(Color.parseColor(relojcolor));
        Button FontD1 = (Button) findViewById(R.id.FontD1) ;
        FontD1.setTextColor(Color.parseColor(relojcolor));
        Button FontD2 = (Button) findViewById(R.id.FontD2) ;
        FontD2.setTextColor(Color.parseColor(relojcolor));
        Button FontE1 = (Button) findViewById(R.id.FontE1) ;
        FontE1.setTextColor(Color.parseColor(relojcolor));
        Button FontE2 = (Button) findViewById(R.id.FontE2) ;
        FontE2.setTextColor(Color.parseColor(relojcolor));
        Button FontF1 = (Button) findViewById(R.id.FontF1) ;
        FontF1.setTextColor(Color.parseColor(relojcolor));
        Button FontF2 = (Button) findViewById(R.id.FontF2) ;
        FontF2.setTextColor(Color.parseColor(relojcolor));
        Button FontG1 = (Button) findViewById(R.id.FontG1) ;
        FontG1.setTextColor(Color.parseColor(relojcolor));
        Button FontG2 = (Button) findViewById(R.id.FontG2) ;
        FontG2.setTextColor(Color.parseColor(relojcolor));
       
        // Must run before the setTextSize calls below, since each size is divided by escalaFuente.
        adjustFontScale(getResources().getConfiguration());
        
        // tamaños de texto compensados por la escala de fuente del sistema
		FontA1.setTextSize(Float.parseFloat(String.valueOf(21/escalaFuente)));
        // Each bundled font is loaded from assets by file name, and each button has its own base
        // size, from 10 for B1 up to 26. Float.parseFloat(String.valueOf(...)) only turns the
        // double quotient into a float.
        Typeface typeA2 = Typeface.createFromAsset(getAssets(), "reloj_fontA2.ttf" );
        FontA2.setTypeface(typeA2);
        FontA2.setTextSize(Float.parseFloat(String.valueOf(16/escalaFuente)));
        Typeface typeB1 = Typeface.createFromAsset(getAssets(), "reloj_fontB1.ttf" );
        FontB1.setTypeface(typeB1);
        FontB1.setTextSize(Float.parseFloat(String.valueOf(10/escalaFuente)));
        Typeface typeB2 = Typeface.createFromAsset(getAssets(), "reloj_fontB2.ttf" );
        FontB2.setTypeface(typeB2);
        FontB2.setTextSize(Float.parseFloat(String.valueOf(24/escalaFuente)));
        Typeface typeC1 = Typeface.createFromAsset(getAssets(), "reloj_fontC1.ttf" );
        FontC1.setTypeface(typeC1);
        FontC1.setTextSize(Float.parseFloat(String.valueOf(22/escalaFuente)));
        Typeface typeC2 = Typeface.createFromAsset(getAssets(), "reloj_fontC2.ttf" );
        FontC2.setTypeface(typeC2);
        FontC2.setTextSize(Float.parseFloat(String.valueOf(26/escalaFuente)));
        Typeface typeD1 = Typeface.createFromAsset(getAssets(), "reloj_fontD1.ttf" );
        FontD1.setTypeface(typeD1);
        FontD1.setTextSize(Float.parseFloat(String.valueOf(20/escalaFuente)));
        Typeface typeD2 = Typeface.createFromAsset(getAssets(), "reloj_fontD2.ttf" );
        FontD2.setTypeface(typeD2);
        FontD2.setTextSize(Float.parseFloat(String.valueOf(22/escalaFuente)));
        Typeface typeE1 = Typeface.createFromAsset(getAssets(), "reloj_fontE1.ttf" );
        FontE1.setTypeface(typeE1);
        FontE1.setTextSize(Float.parseFloat(String.valueOf(26/escalaFuente)));
        Typeface typeE2 = Typeface.createFromAsset(getAssets(), "reloj_fontE2.ttf" );
        FontE2.setTypeface(typeE2);
        FontE2.setTextSize(Float.parseFloat(String.valueOf(22/escalaFuente)));
        Typeface typeF1 = Typeface.createFromAsset(getAssets(), "reloj_fontF1.ttf" );
        FontF1.setTypeface(typeF1);
        FontF1.setTextSize(Float.parseFloat(String.valueOf(22/escalaFuente)));
        Typeface typeF2 = Typeface.createFromAsset(getAssets(), "reloj_fontF2.ttf" );
        FontF2.setTypeface(typeF2);
        FontF2.setTextSize(Float.parseFloat(String.valueOf(23/escalaFuente)));
        Typeface typeG1 = Typeface.createFromAsset(getAssets(), "reloj_fontG1.ttf" );
        FontG1.setTypeface(typeG1);
        FontG1.setTextSize(Float.parseFloat(String.valueOf(26/escalaFuente)));
        Typeface typeG2 = Typeface.createFromAsset(getAssets(), "reloj_fontG2.ttf" );
        FontG2.setTypeface(typeG2);
        FontG2.setTextSize(Float.parseFloat(String.valueOf(23/escalaFuente)));
      
        // The system-font section starts hidden. It becomes visible only when both permissions are
        // granted and the flag contains FontSystemYes.
        final ViewGroup LayoutSystemFonts = (ViewGroup) findViewById(R.id.LayoutSystemFonts);
        LayoutSystemFonts.setVisibility(View.GONE);
        
        // This only checks the permissions; nothing here asks the user for them.
        if (
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)	        
          == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)	        
	       == PackageManager.PERMISSION_GRANTED
	     )
	     {	
	        if (ColumnaDisponible.contains("FontSystemYes")){
	        	TextView textViewSystemFonts = (TextView) findViewById(R.id.textViewSystemFonts);
	        	TextView textViewSystemFontsExplica = (TextView) findViewById(R.id.textViewSystemFontsExplica);
	        	if (idioma.equals("es")){
	        		textViewSystemFonts.setText("\nFuentes del Dispositivo:");
	        		textViewSystemFontsExplica.setText("Estas Fuentes están almacenadas en tu dispositivo y en muchos casos pueden ser muy similares entre ellas.");
	        	}
		        LayoutSystemFonts.setVisibility(View.VISIBLE);
		        // Numbers the generated buttons from 1 and serves as their view ids.
		        int countFonts = 0;
		        File directoryFonts = new File("/system/fonts");
		        if (directoryFonts.exists()) {
	            for (File f : directoryFonts.listFiles()) {
	                if (f.isFile()) 
	                	fontName = f.getName(); 
	                // A folder keeps the previous file's name, so only a file gets a button.
	                if (f.isFile() && fontName.contains(".ttf")) {
	                	countFonts++;
	                	// A final copy is needed because fontName changes on later iterations.
	                	// Each listener must keep the name its button was built for.
	                	final String nameFont = fontName;
	                	Button bt = new Button(this);
	            		bt.setText("  12:45  ");
	            		// Exact match on the full file name, e.g. a stored "X.ttf" marks only the
	            		// button built from X.ttf.
	            		if (Fuente.equals(fontName))
	            			bt.setText("  12:45 ✓");
		                bt.setTextSize(24);
	                	bt.setTextColor(Color.parseColor(relojcolor));
	            		// Concatenating the File object gives its path, so the full path is
	            		// "/system/fonts/" plus the file name.
	            		Typeface tf = Typeface.createFromFile(directoryFonts+"/"+fontName);
	            		bt.setTypeface(tf,Typeface.BOLD);
	            		bt.setId(countFonts);
	            		bt.setBackgroundColor(Color.TRANSPARENT);
	            		// Buttons are appended in listFiles order, which is not guaranteed to be
	            		// sorted.
	            		bt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            			LayoutSystemFonts.addView(bt);
	            		
	                    bt.setOnClickListener(new View.OnClickListener() {
	                        public void onClick(final View v) {
                        		// CrearFont has already called finish when the toast is shown; the
                        		// toast uses the base context and stays visible after the activity
                        		// closes.
                        		CrearFont(nameFont);
            				    Toast.makeText(getBaseContext(), nameFont ,Toast.LENGTH_LONG).show();
	                        }
	                    });
	                }                   
	            }}
		        else{
			     	// Reached when /system/fonts does not exist. The section stays visible with
			     	// only this message in it.
			     	if (idioma.equals("es")){
			     		textViewSystemFontsExplica.setText("Carpeta "+directoryFonts+"/" + " no encontrada.");}
		     		if (!idioma.equals("es")){
		     			textViewSystemFontsExplica.setText("Can't find "+directoryFonts+"/"  + " directory.");
		        	}	
		        }
	        }    
        }
        else{
        	// Without both permissions the flag is rewritten. Any existing FontSystemNo is removed
        	// before one is appended, so repeated visits never stack it. For example,
        	// "abcFontSystemYes" becomes "abcFontSystemYesFontSystemNo", then "abcFontSystemNo",
        	// and it is saved.
        	ColumnaDisponible=ColumnaDisponible.replace("FontSystemNo", "") + "FontSystemNo";
        	ColumnaDisponible=ColumnaDisponible.replace("FontSystemYes","");
        	ActualizarBD();
        }
    }		
	
	public void setFontA1(View view) {
		CrearFont("reloj_fontA1");
	}
	
	public void setFontA2(View view) {
		CrearFont("reloj_fontA2.ttf");
	}
	
	public void setFontB1(View view) {
		CrearFont("reloj_fontB1.ttf");
	}
	
	public void setFontB2(View view) {
		CrearFont("reloj_fontB2.ttf");
	}
	
	public void setFontC1(View view) {
		CrearFont("reloj_fontC1.ttf");
	}

	public void setFontC2(View view) {
		CrearFont("reloj_fontC2.ttf");
	}

	/**
	 * This and the following setters differ only in asset name; each one applies the font only in
	 * the Pro build.
	 */
	public void setFontD1(View view) {
		if (tipoApp.equals("Pro")){
			CrearFont("reloj_fontD1.ttf");}
		else{
			noEsPro();}
	}

	public void setFontD2(View view) {
		if (tipoApp.equals("Pro")){
			CrearFont("reloj_fontD2.ttf");}
		else{
			noEsPro();}
	}
	
	public void setFontE1(View view) {
		if (tipoApp.equals("Pro")){
			CrearFont("reloj_fontE1.ttf");}
		else{
			noEsPro();}
	}
	
	public void setFontE2(View view) {
		if (tipoApp.equals("Pro")){
			CrearFont("reloj_fontE2.ttf");}
		else{
			noEsPro();}
	}
	
	public void setFontF1(View view) {
		if (tipoApp.equals("Pro")){
			CrearFont("reloj_fontF1.ttf");}
		else{
			noEsPro();}
	}
	
	public void setFontF2(View view) {
		if (tipoApp.equals("Pro")){
			CrearFont("reloj_fontF2.ttf");}
		else{
			noEsPro();}
	}
	
	public void setFontG1(View view) {
		if (tipoApp.equals("Pro")){
			CrearFont("reloj_fontG1.ttf");}
		else{
			noEsPro();}
	}
	
	public void setFontG2(View view) {
		if (tipoApp.equals("Pro")){
			CrearFont("reloj_fontG2.ttf");}
		else{
			noEsPro();}
	}
	
	/**
	 * The row is saved before Principal is started, so it already holds the new font. NEW_TASK is
	 * required because the start goes through the base context rather than the activity. CLEAR_TOP
	 * reuses an existing Principal and closes anything above it, and finish closes this screen.
	 */
	private void CrearFont(String newFont) {
		Fuente=newFont;
        ActualizarBD();
		Intent i = new Intent(getBaseContext(),Principal.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getBaseContext().startActivity(i);
		finish();
	}
	
	/**
	 * Reads the row keyed 'FilaUnica' by column position, 2 to 18, so the positions must match the
	 * table's column order. If no row exists, every field stays null. The cursor and database are
	 * closed before returning.
	 */
	private void LeerBD(){
    	BaseDatos tabla = new BaseDatos(this, "TablaReloj", null, 1);
    	SQLiteDatabase bd=tabla.getWritableDatabase();         
    	Cursor fila=bd.rawQuery("Select * From TablaReloj Where FilaUnica = 'FilaUnica'",null);
    	if (fila.moveToFirst()){
    		FuenteColor=fila.getString(2);
    		Fuente=fila.getString(3);
    		Autoencendido=fila.getString(4);
    		GlowEffect=fila.getString(5); 
    		ShowNotifications =fila.getString(6);
    		AmPm =fila.getString(7);
    		EdgeIzq =fila.getString(8);
    		EdgeDer =fila.getString(9);
    		Screensaver = fila.getString(10);
    		AppActiva = fila.getString(11);
    		StringDeNotificaciones = fila.getString(12);
    		ModoPasivo = fila.getString(13);
    		ZoomClock = fila.getString(14);
    		ShowCalendario = fila.getString(15);
    		Dimed = fila.getString(16);
    		Wallpaper = fila.getString(17);
    		ColumnaDisponible = fila.getString(18);
    	}
    	fila.close();
    	bd.close();
    }
	
	/**
	 * Writes every field back, not only the one that changed, so LeerBD must have filled them
	 * first. It updates the single row and never inserts, so nothing is written if the row is
	 * missing.
	 */
	private void ActualizarBD() {
		BaseDatos tabla = new BaseDatos(this, "TablaReloj", null, 1);
		SQLiteDatabase bd = tabla.getWritableDatabase();
		ContentValues registros = new ContentValues();
		registros.put( "FilaUnica", "FilaUnica");
		registros.put( "Color", FuenteColor);
		registros.put( "Fuente", Fuente);
		registros.put( "Autoencendido", Autoencendido);
		registros.put( "GlowEffect", GlowEffect);
		registros.put( "ShowNotifications", ShowNotifications);
		registros.put( "AmPm", AmPm);
		registros.put( "EdgeIzq", EdgeIzq);
		registros.put( "EdgeDer", EdgeDer);
		registros.put( "Screensaver", Screensaver);
		registros.put( "AppActiva", AppActiva);
		registros.put( "StringDeNotificaciones", StringDeNotificaciones);
		registros.put( "ModoPasivo", ModoPasivo);
		registros.put( "ZoomClock", ZoomClock);
		registros.put( "ShowCalendario", ShowCalendario);
		registros.put( "Dimed", Dimed);
		registros.put( "Wallpaper", Wallpaper);
		registros.put( "ColumnaDisponible", ColumnaDisponible);
		bd.update("TablaReloj", registros, "FilaUnica = 'FilaUnica'", null);
		bd.close();
	}
	
	/**
	 * Going through String.valueOf gives the float's shortest decimal form, so 1.15f becomes 1.15
	 * rather than about 1.1499999762.
	 */
	public void adjustFontScale(Configuration configuration) {
		escalaFuente = Double.parseDouble(String.valueOf(configuration.fontScale));
	}
	
	/**
	 * Closes the screen without saving anything.
	 */
	public void CerrarPopUp(View view) {
		finish();
	}
	
	/**
	 * Only Spanish in the Free build gets the Spanish text; every other case, including Spanish in
	 * the Pro build, shows the English message.
	 */
	private void noEsPro(){
		if (idioma.equals("es") && tipoApp.equals("Free"))
        {
		    Toast.makeText(getBaseContext(), "Disponible sólo en Versión de Pago" ,Toast.LENGTH_SHORT).show();}
		else{
			Toast.makeText(getBaseContext(), "Available only in Payment Version" ,Toast.LENGTH_SHORT).show();}	
	}
	
    /**
     * Opens the app's store listing through the market: scheme with an ACTION_VIEW intent.
     */
    public void onGetPro(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=havim.cydavio"));
        startActivity(intent );
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// El botón Atrás del dispositivo cierra esta pantalla.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{finish();return true;}
		// Only the first Back event closes the screen, because a repeat count of 0 means the key
		// is not being held; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
