/*
 * Reacts to system broadcasts for the clock screen. Each call first loads the single settings row,
 * creating it with defaults if the table is empty, then checks the charging state, then uses the
 * action to decide which extra to launch Principal with and whether to start or stop
 * WakeUpServicio. Screen-off is handled by a one-second delayed call to IniciarPorScreenOFF. That
 * call reads the proximity value filled in by a listener registered at the end of onReceive, and
 * it reschedules itself every eight seconds while the reading is not above 0. The fields hold
 * settings copied from the row, plus sensor readings shared between onReceive, the listeners and
 * the delayed callbacks.
 */
package cydavio.havim;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Locale;

public class OnReceiver extends BroadcastReceiver {

	/**
	 * Settings copied from the database row in onReceive; these defaults apply only if the query
	 * finds no row.
	 */
	String Autoencendido = "Off";
	String ShowNotifications = "Off";
	String Screensaver = "Off";
	String AppActiva = "No";
	/**
	 * Set to "Si" or "No" by isCharging before the screen-off decision reads it.
	 */
	String estaCargando = "No";
	/**
	 * 0 lets a pending screen-off start run. 1 makes IniciarPorScreenOFF start nothing.
	 */
	long retrasoDeScreensaver = 0;

	int SensorDeLuz = 100;
	/**
	 * Starts at 100, so the proximity sensor counts as uncovered until a reading arrives.
	 */
	int SensorDeProximidad = 100;
	/**
	 * Stores the proximity distance truncated to int; IniciarPorScreenOFF treats any value above 0
	 * as uncovered.
	 */
	private final SensorEventListener ProximitySensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
				SensorDeProximidad = (int) event.values[0];
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}};
	private final SensorEventListener LightSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_LIGHT)
				SensorDeLuz = (int) event.values[0];
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}};
	/**
	 * Language code that selects the Spanish or English welcome toast.
	 */
	String idioma;

	/**
	 * Returns the open settings database. Principal calls it too, so that the launcher's first
	 * start writes the same row.
	 */
	SQLiteDatabase CrearFilaInicial(Context context) {
		// Ends as 0 or 1, since moveToFirst only tells whether the table has any row at all.
		int nroRegistros = 0;
		BaseDatos admin = new BaseDatos(context, "TablaReloj", null, 1);
		SQLiteDatabase db = admin.getWritableDatabase();
		Cursor fila = db.rawQuery("Select * From TablaReloj",null);
		if( fila.moveToFirst() )
			nroRegistros++;
		fila.close();
		// The default row is inserted only when the table is empty, so existing settings are never
		// overwritten.
		if(nroRegistros < 1)
		{
			idioma = Locale.getDefault().getLanguage();
			if(idioma.equals("es"))
				Toast.makeText(context , "Bienvenido a Night Clock" , Toast.LENGTH_SHORT).show();
			if(!idioma.equals("es"))
				Toast.makeText(context , "Welcome to Night Clock" , Toast.LENGTH_SHORT).show();

			// FilaUnica is the key that onReceive selects by; the other columns get first-run
			// defaults, with Autoencendido on and everything else off.
			ContentValues registro = new ContentValues();
			registro.put("FilaUnica" , "FilaUnica");
			registro.put("Color" , "#FF999999");
			registro.put("Fuente" , "reloj_fontA1");
			registro.put("Autoencendido" , "On");
			registro.put("GlowEffect" , "Off");
			registro.put("ShowNotifications", "Off");
			registro.put("AmPm", "Off");
			registro.put("EdgeIzq" , "Off");
			registro.put("EdgeDer" , "Off");
			registro.put("Screensaver", "Off");
			registro.put("AppActiva", "No");
			registro.put("StringDeNotificaciones", "Vacio");
			registro.put("ModoPasivo", "Off");
			registro.put("ZoomClock", "Off");
			registro.put("ShowCalendario", "Off");
			registro.put("Dimed", "Off");
			registro.put("Wallpaper", "Off");
			registro.put("ColumnaDisponible", "Off");
			db.insert("TablaReloj" , null , registro);
		}
		// The database is returned open, so the caller must close it.
		return db;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// True when this broadcast queues IniciarPorScreenOFF, the only reader of the proximity sensor.
		boolean esperaScreenOff = false;

		//-------Obtener las preferencias de la BD
		SQLiteDatabase db = CrearFilaInicial(context);
		// Columns are read by position, so indexes 4, 6, 10 and 11 depend on the table's column
		// order.
		Cursor fila2 = db.rawQuery("Select * From TablaReloj Where FilaUnica = 'FilaUnica'",null);
		if( fila2.moveToFirst() )
		{
			Autoencendido = fila2.getString(4);
			ShowNotifications = fila2.getString(6);
			Screensaver = fila2.getString(10);
			AppActiva = fila2.getString(11);
		}

		fila2.close();
		db.close();

		//-------Obtener las notificaciones
		if(!ShowNotifications.equals("Off"))
		{
			// Any value other than Off starts NotificationGet on every broadcast this receiver
			// gets.
			Intent IntentService = new Intent(context, NotificationGet.class);
			context.startService(IntentService);
		}

		//-------Saber si el telefono se esta cargando
		isCharging(context);

		//----------Escuchar Screen OFF
		if(Screensaver.equals("On") || (Autoencendido.equals("On") && estaCargando.equals("Si")))
        {
            // Screen events count only when the screensaver is on, or auto-start is on while
            // charging; otherwise they are ignored.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                // Clearing the flag lets the delayed start go ahead; a screen-on handled by this
                // object sets it to 1 and cancels the start.
                retrasoDeScreensaver = 0;
                esperaScreenOff = true;

                // The one-second delay gives the proximity listener, which is registered at the
                // end of this method, time to report before the check.
                new Handler().postDelayed(new Runnable() {
                public void run() {
                    IniciarPorScreenOFF(context);
                }
                }, 1000);
            }
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
                retrasoDeScreensaver = 1;
            }
		}

		// Acciones en Power Connected
		if(action.equals("android.intent.action.ACTION_POWER_CONNECTED"))
		{
			// Launches Principal with encender only when it is not marked active, so a reconnect
			// does not restart a clock that is already running.
			if(Autoencendido.equals("On") && AppActiva.equals("No"))
			{
				Intent i = new Intent(context, Principal.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("encender", "encender");
				context.startActivity(i);
			}

            if(Screensaver.equals("On"))
            {
                Intent IntentService = new Intent(context, WakeUpServicio.class);
                context.startService(IntentService);
            }
		}

		// Acciones en Power Disconnected
		if(action.equals("android.intent.action.ACTION_POWER_DISCONNECTED"))
		{
			// Only an active clock is sent the switch-off request; the screensaver service is then
			// started.
			if(Autoencendido.equals("On") && AppActiva.equals("Si"))
			{
				Intent i = new Intent(context, Principal.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("apagar", "apagar");
				context.startActivity(i);

                if(Screensaver.equals("On")) {
                    Intent IntentService = new Intent(context, WakeUpServicio.class);
                    context.startService(IntentService);
                }
			}
		}

		// Acciones en Boot completed
		if(action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.REBOOT"))
		{
			// After a boot or reboot, Principal gets apagar and WakeUpServicio starts, but only
			// when the screensaver is on.
			if(Screensaver.equals("On"))
			{
				Intent i = new Intent(context, Principal.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("apagar", "apagar");
				context.startActivity(i);

				Intent IntentService = new Intent(context, WakeUpServicio.class);
				context.startService(IntentService);
			}
		}

		// Acciones con las llamadas
		String estadoTelefono = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// For broadcasts without EXTRA_STATE, estadoTelefono is null and the first equals throws;
		// the catch skips all call handling and execution continues to the sensor step.
		try
		{
            // Ringing closes an active clock and stops the screensaver service; off-hook also
            // stops the service, and idle starts it again.
            if (estadoTelefono.equals(TelephonyManager.EXTRA_STATE_RINGING) && AppActiva.equals("Si"))
			{
                Intent i = new Intent(context, Principal.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("apagarPorLlamada", "apagarPorLlamada");
				context.startActivity(i);

                if (Screensaver.equals("On")) {
                    Intent IntentService = new Intent(context, WakeUpServicio.class);
                    context.stopService(IntentService);
                }
			}

            if (estadoTelefono.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                if (Screensaver.equals("On")) {
                    Intent IntentService = new Intent(context, WakeUpServicio.class);
                    context.stopService(IntentService);
                }
            }

            if (estadoTelefono.equals(TelephonyManager.EXTRA_STATE_IDLE) && Screensaver.equals("On"))
            {
                Intent IntentService = new Intent(context, WakeUpServicio.class);
                context.startService(IntentService);
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Iniciar los sensores
		SensorManager mySensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		// Only a pending screen-off start reads the sensor, and IniciarPorScreenOFF unregisters
		// the listener once it is done. Devices without a proximity sensor keep the value at 100.
		Sensor ProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if(ProximitySensor != null && esperaScreenOff)
			mySensorManager.registerListener(ProximitySensorListener, ProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void IniciarPorScreenOFF(final Context context)
    {
        // A value of 1 skips the launch but still reaches the unregister step below.
        if(retrasoDeScreensaver == 0)
        {
            // For example, a reading of 5 launches Principal now, while a reading of 0 means
            // covered and retries after 8000 ms without unregistering, so new readings keep
            // arriving.
            if (SensorDeProximidad > 0) {
                Intent i = new Intent(context, Principal.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("encenderFromScreenOff", "encenderFromScreenOff");
                context.startActivity(i);
            } else {
                // Sensor de proximidad cubierto: reintentar mas tarde
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        IniciarPorScreenOFF(context);
                    }
                }, 8000);
                return;
            }
        }
        // Started or cancelled: the sensor is no longer read.
        ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(ProximitySensorListener);
	}

    // Saber si el telefono se esta cargando
	private void isCharging(Context context)
	{
		// Passing a null receiver returns the sticky battery intent without registering anything.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The value is -1 when the extra is missing, which matches none of the three plug types
		// and sets estaCargando to No.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

		if(plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
			estaCargando = "Si";
		else
			estaCargando = "No";
	}

}
