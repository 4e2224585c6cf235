package cydavio.havim;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The clock screen and the app's start. It shows the time with the stored font, colour, glow and
 * edge, the date, alarm and battery line, and the stored notifications.
 */
public class Principal extends Activity {

	String tipoApp = "Free"; // Pro para Versión Pro. Free para Versión Gratuita.
	String Fuente;
	String FuenteColor;
	String GlowEffect;
	String ShowNotifications;
	String AmPm;
	String EdgeIzq;
	String EdgeDer;
	String Screensaver;
	String AppActiva;
	String StringDeNotificaciones;
	String ColumnaDisponible;
	private String idioma;
	private TextView reloj;
	private TextView fechaAlarmaBateria;
	private TextView notificaciones;
	private final Handler handler = new Handler();

	// Cada segundo: la hora, su posición y la línea de fecha, alarma y batería.
	private final Runnable tic = new Runnable() {
		public void run() {
			MostrarHora();
			handler.postDelayed(this, 1000);
		}
	};

	// NotificationGet avisa con "pushCydaVioPro" después de guardar la lista nueva.
	private final BroadcastReceiver pushNotificaciones = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LeerBD();
			MostrarNotificaciones();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.principal);
		idioma = Locale.getDefault().getLanguage();

		// Pro y Free no pueden estar instaladas a la vez.
		try {
			getPackageManager().getPackageInfo("havim.cydavio", 0);
			startActivity(new Intent(this, YouHavePro.class));
			finish();
			return;
		} catch (PackageManager.NameNotFoundException e) {
			// Sólo está la versión Free.
		}

		Intent intent = getIntent();
		if (intent.hasExtra("apagar") || intent.hasExtra("apagarPorLlamada")) {
			AppActiva = "No";
			ActualizarBD();
			finish();
			return;
		}
		if (intent.hasExtra("encender") || intent.hasExtra("encenderFromScreenOff"))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// La primera vez escribe la fila de valores por defecto, como OnReceiver.
		new OnReceiver().CrearFilaInicial(this).close();
		LeerBD();

		reloj = (TextView) findViewById(R.id.reloj);
		fechaAlarmaBateria = (TextView) findViewById(R.id.fechaAlarmaBateria);
		notificaciones = (TextView) findViewById(R.id.notificaciones);

		int color = Color.parseColor(FuenteColor);
		reloj.setTextColor(color);
		fechaAlarmaBateria.setTextColor(color);
		notificaciones.setTextColor(color);
		// reloj_fontA1 es la fuente del layout; las demás reloj_font*.ttf están en assets y las
		// del dispositivo se guardan por su nombre en /system/fonts.
		if (Fuente.startsWith("reloj_font") && Fuente.endsWith(".ttf"))
			reloj.setTypeface(Typeface.createFromAsset(getAssets(), Fuente));
		else if (!Fuente.equals("reloj_fontA1"))
			reloj.setTypeface(Typeface.createFromFile("/system/fonts/" + Fuente));

		// Cada iluminado es más fuerte; "glowSolamente" deja sólo el brillo alrededor de los dígitos.
		if (GlowEffect.equals("glowSuave"))
			reloj.setShadowLayer(8, 0, 0, color);
		if (GlowEffect.equals("glowMedio"))
			reloj.setShadowLayer(16, 0, 0, color);
		if (GlowEffect.equals("glowExtremo") || GlowEffect.equals("glowSolamente"))
			reloj.setShadowLayer(25, 0, 0, color);
		if (GlowEffect.equals("glowSolamente"))
			reloj.setTextColor(Color.BLACK);

		if (ColumnaDisponible.contains("HideDateAlarmBattery"))
			fechaAlarmaBateria.setVisibility(View.GONE);

		MostrarNotificaciones();
		IntentFilter filtro = new IntentFilter("pushCydaVioPro");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(pushNotificaciones, filtro, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(pushNotificaciones, filtro);

		// Always On empieza a funcionar en cuanto se elige.
		if (Screensaver.equals("On"))
			startService(new Intent(this, WakeUpServicio.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing())
			return;
		AppActiva = "Si";
		ActualizarBD();
		handler.post(tic);
	}

	// En onPause y no en onStop: al reiniciar con CLEAR_TOP la nueva pantalla ya guardó "Si" antes
	// de que la anterior se detenga.
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tic);
		if (reloj == null) // onCreate la cerró (Pro instalada, apagar)
			return;
		AppActiva = "No";
		ActualizarBD();
	}

	@Override
	protected void onDestroy() {
		if (reloj != null)
			unregisterReceiver(pushNotificaciones);
		super.onDestroy();
	}

	private void MostrarHora() {
		Calendar ahora = Calendar.getInstance();
		SimpleDateFormat formato = new SimpleDateFormat(AmPm.equals("On") ? "hh:mm a" : "HH:mm", Locale.getDefault());
		reloj.setText(formato.format(ahora.getTime()));

		int posicion = Gravity.CENTER_HORIZONTAL;
		if (EnHorario(EdgeIzq, ahora))
			posicion = Gravity.LEFT;
		if (EnHorario(EdgeDer, ahora))
			posicion = Gravity.RIGHT;
		reloj.setGravity(posicion | Gravity.CENTER_VERTICAL);

		String linea = new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(ahora.getTime());
		AlarmManager.AlarmClockInfo alarma = ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
		if (alarma != null)
			linea += "   " + (idioma.equals("es") ? "Alarma " : "Alarm ") + formato.format(alarma.getTriggerTime());
		Intent bateria = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (bateria != null)
			linea += "   " + (idioma.equals("es") ? "Batería " : "Battery ")
					+ bateria.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / bateria.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%";
		fechaAlarmaBateria.setText(linea);
	}

	/**
	 * rango es "Off" o "HH:mm - HH:mm"; un inicio posterior al fin pasa por la medianoche.
	 */
	private static boolean EnHorario(String rango, Calendar ahora) {
		if (!rango.contains(" - "))
			return false;
		String[] partes = rango.split(" - ");
		int inicio = Integer.parseInt(partes[0].substring(0, 2)) * 60 + Integer.parseInt(partes[0].substring(3, 5));
		int fin = Integer.parseInt(partes[1].substring(0, 2)) * 60 + Integer.parseInt(partes[1].substring(3, 5));
		int minuto = ahora.get(Calendar.HOUR_OF_DAY) * 60 + ahora.get(Calendar.MINUTE);
		if (inicio <= fin)
			return minuto >= inicio && minuto < fin;
		return minuto >= inicio || minuto < fin;
	}

	/**
	 * StringDeNotificaciones guarda "\n[Tag]Título: textoxXx" por notificación, o "Vacio".
	 */
	private void MostrarNotificaciones() {
		StringBuilder etiquetas = new StringBuilder();
		StringBuilder entradas = new StringBuilder();
		if (!ShowNotifications.equals("Off") && !StringDeNotificaciones.equals("Vacio")) {
			for (String entrada : StringDeNotificaciones.split("xXx")) {
				entrada = entrada.trim();
				if (entrada.isEmpty())
					continue;
				if (entrada.startsWith("["))
					etiquetas.append(entrada, 0, entrada.lastIndexOf(']') + 1).append(' ');
				entradas.append(entrada).append(ShowNotifications.equals("marquesina") ? "     " : "\n");
			}
		}
		final String detalle = entradas.toString().trim();
		notificaciones.setText(etiquetas.toString().trim());
		if (ShowNotifications.equals("clickPopUp")) {
			notificaciones.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					notificaciones.setText(detalle);
				}
			});
		}
		if (ShowNotifications.equals("marquesina")) {
			notificaciones.setText(detalle);
			notificaciones.setSingleLine(true);
			notificaciones.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			notificaciones.setMarqueeRepeatLimit(-1);
			notificaciones.setSelected(true);
		}
	}

	public void onConfiguraciones(View view) {
		startActivity(new Intent(this, Configuraciones.class));
	}

	public void onFonts(View view) {
		startActivity(new Intent(this, Fonts.class));
	}

	public void onLikeUs(View view) {
		startActivity(new Intent(this, LikeUs.class));
	}

	public void onCarrito(View view) {
		startActivity(new Intent(this, Carrito.class));
	}

	/**
	 * Lee la fila de configuración por posición, como Fonts.
	 */
	private void LeerBD() {
		BaseDatos tabla = new BaseDatos(this, "TablaReloj", null, 1);
		SQLiteDatabase bd = tabla.getWritableDatabase();
		Cursor fila = bd.rawQuery("Select * From TablaReloj Where FilaUnica = 'FilaUnica'", null);
		if (fila.moveToFirst()) {
			FuenteColor = fila.getString(2);
			Fuente = fila.getString(3);
			GlowEffect = fila.getString(5);
			ShowNotifications = fila.getString(6);
			AmPm = fila.getString(7);
			EdgeIzq = fila.getString(8);
			EdgeDer = fila.getString(9);
			Screensaver = fila.getString(10);
			StringDeNotificaciones = fila.getString(12);
			ColumnaDisponible = fila.getString(18);
		}
		fila.close();
		bd.close();
	}

	/**
	 * Guarda sólo AppActiva, para no pisar lo que otra pantalla guardó mientras tanto.
	 */
	private void ActualizarBD() {
		BaseDatos tabla = new BaseDatos(this, "TablaReloj", null, 1);
		SQLiteDatabase bd = tabla.getWritableDatabase();
		ContentValues registros = new ContentValues();
		registros.put("AppActiva", AppActiva);
		bd.update("TablaReloj", registros, "FilaUnica = ?", new String[]{"FilaUnica"});
		bd.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// El botón Atrás cierra el reloj.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{finish();return true;}
		return super.onKeyDown(keyCode, event);
	}
}
