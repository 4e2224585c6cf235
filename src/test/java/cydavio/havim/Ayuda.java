package cydavio.havim;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the settings row, the device's battery broadcast, the main looper, views. */
final class Ayuda {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Writes the default row through the app's own first-run code, then the given columns. */
	static void guardar(String... columnaValor) {
		SQLiteDatabase db = new OnReceiver().CrearFilaInicial(app());
		ContentValues valores = new ContentValues();
		for (int i = 0; i < columnaValor.length; i += 2)
			valores.put(columnaValor[i], columnaValor[i + 1]);
		if (valores.size() > 0)
			db.update("TablaReloj", valores, null, null);
		db.close();
	}

	static String leer(String columna) {
		SQLiteDatabase db = new BaseDatos(app(), "TablaReloj", null, 1).getReadableDatabase();
		try (Cursor c = db.rawQuery("Select " + columna + " From TablaReloj", null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	/** The sticky battery broadcast that the device sends; OnReceiver reads it. */
	static void bateria(boolean cargando) {
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, cargando ? BatteryManager.BATTERY_PLUGGED_AC : 0)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
	}

	static void esperar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void difundir(Intent intent) {
		app().sendBroadcast(intent);
		esperar(0);
	}

	/** The view of the layout that shows this text. */
	static View vista(View v, String texto) {
		if (v instanceof TextView && texto.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View encontrada = vista(((ViewGroup) v).getChildAt(i), texto);
				if (encontrada != null)
					return encontrada;
			}
		return null;
	}
}
