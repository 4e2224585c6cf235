package cydavio.havim;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The settings database. TablaReloj holds one row (FilaUnica = 'FilaUnica'), and every LeerBD
 * reads it by column index, so the order of the columns below is fixed.
 */
public class BaseDatos extends SQLiteOpenHelper {

	public BaseDatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("Create Table TablaReloj (Id Integer Primary Key, FilaUnica Text, Color Text, Fuente Text, "
				+ "Autoencendido Text, GlowEffect Text, ShowNotifications Text, AmPm Text, EdgeIzq Text, "
				+ "EdgeDer Text, Screensaver Text, AppActiva Text, StringDeNotificaciones Text, ModoPasivo Text, "
				+ "ZoomClock Text, ShowCalendario Text, Dimed Text, Wallpaper Text, ColumnaDisponible Text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one: nothing to upgrade.
	}
}
