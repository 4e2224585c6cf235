package cydavio.havim;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Listener that, on every post or removal, rebuilds the text of all active notifications, stores
 * it in the single settings row and broadcasts "pushCydaVioPro".
 */
public class NotificationGet extends NotificationListenerService  {

    Context context;

    /* UTILIZADAS PARA LUEGO ACTUALIZAR BASE DE DATOS */
    String StringDeNotificaciones;
    /**
     * These fields mirror the columns of that row. ActualizarBD writes all of them back, so LeerBD
     * must fill them first or the update overwrites settings with stale or null values.
     */
    String StringDeNotificacionesNew;
    String FuenteColor;
    String EdgeIzq;
    String EdgeDer;
    String Fuente;
    String Autoencendido;
    String Screensaver;
    String GlowEffect;
    String ShowNotifications;
    String AmPm;
    String AppActiva;
    String ModoPasivo;
    String ZoomClock;
    String ShowCalendario;
    String Dimed;
    String Wallpaper;
    String ColumnaDisponible;
    // FIN UTILIZADAS PARA LUEGO ACTUALIZAR BASE DE DATOS
 
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();


    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Must run first, because it loads ShowNotifications and every value ActualizarBD writes
        // back. If the row is missing, the fields keep their previous values, which are null
        // before any successful read.
        LeerBD();

        // Discards the stored list read above, so the list is rebuilt from scratch rather than
        // appended to.
        StringDeNotificaciones = "";
        StringDeNotificacionesNew = "";

        String pack = "";
        String title = "";
        String text = "";

        // Walks every active notification, not only sbn, so the result is a full snapshot.
        for (StatusBarNotification sbm : getActiveNotifications()) {

            String appName = null;
            pack = sbm.getPackageName();
            title = sbm.getNotification().extras.getString(Notification.EXTRA_TITLE);
            text = sbm.getNotification().extras.getString(Notification.EXTRA_TEXT);

            PackageManager packageManager = getApplicationContext().getPackageManager();

            try {
                // appName stays null if the package is not found.
                appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(pack, PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Si EXTRA_TEXT es null colocamos en primer lugar el APP NAME y si también es null
            // colocamos el PACKAGE
            if (sbm.getNotification().extras.getString(Notification.EXTRA_TEXT) == null) {
                // With no EXTRA_TEXT, the title moves into the text and the app label (or the
                // package) becomes the title. For example, title "Download done" from app "Files"
                // becomes "Files: Download done".
                text = title;
                title = appName;

                if (appName == null) {
                    title = pack;
                }
            }

            // Si la notificación trae EXTRA_TEXT_LINES, se descarta
            if (sbm.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) != null) {
                // A non-empty EXTRA_TEXT_LINES array nulls the title. That drops the entry below
                // unless a call package sets the title again.
                CharSequence[] cs = sbm.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                if (cs.length != 0) {
                    title = null;
                }
            }

            // Agregando [Nombre Corto]
            if (title != null) {
                // The prefix checks are independent, so a package matching several gets several
                // prefixes, with the last match outermost. Example: "com.whatsapp" with title
                // "Ana" gives "[Whatsapp]Ana".
                if (pack.contains(".katana")) {
                    title = "[Facebook]" + title;
                }

                if (pack.contains("facebook.orca")) {
                    title = "[Messenger]" + title;
                }


                if (pack.contains(".whatsapp")) {
                    title = "[Whatsapp]" + title;
                }

                if (pack.contains(".instagram")) {
                    title = "[Instagram]" + title;
                }

                if (pack.contains("android.mms")) {
                    title = "[SMS]" + title;
                }

                if (pack.contains("messaging")) {
                    title = "[SMS]" + title;
                }

                if (pack.contains("google.android.gm")) {
                    title = "[Gmail]" + title;
                }

                if (pack.contains("android.music")) {
                    title = "[Music]" + title;
                }

                if (pack.contains("app.music")) {
                    title = "[Music]" + title;
                }

                if (pack.contains("spotify.music")) {
                    title = "[Music]" + title;
                }

                if (pack.contains("cydavio") && pack.contains("havim")) {
                    title = "[CydaVio]" + title;
                }
            }

            // These run outside the null check, so call notifications always get this fixed title,
            // even after EXTRA_TEXT_LINES nulled it.
            if (pack.contains("phone")) {
                title = "[Calls]Phone";
            }

            if (pack.contains("dialer")) {
                title = "[Calls]Phone";
            }

            if (pack.contains("server.telecom")) {
                title = "[Calls]Phone";
            }

            // Solo se agrega : a text si text contiene algo
            if (text != null) {
                // From here on, text is never null, so only title decides the null part of the
                // filter below.
                text = ": " + text;
            } else {
                text = "";
            }

            // Eliminando todos los : del titulo
            if (title != null) {
                // Leaves the added ": " as the only colon between title and text.
                title = title.replace(":", "");
            }

            // Agregando xXx al final de cada notificación como separador
            String NotificacionParaGuardar = title + text + "xXx";

            // Si lo nuevo a guardar ya existe, no guarda, tampoco si no hay titulo o texto y si es del sistema, no guarda
            if (!StringDeNotificacionesNew.contains(NotificacionParaGuardar) && title != null && text != null && !pack.contains("systemui") && !pack.equals("android") && !pack.contains(".calendarstatus") ) {
                // Each entry is "\n" + title + text + "xXx", for example "\n[Whatsapp]Ana:
                // HolaxXx", so the stored string starts with a newline. Duplicates are detected by
                // substring match against entries already built in this pass. Entries from system
                // UI, "android" and ".calendarstatus" are skipped.
                StringDeNotificacionesNew = StringDeNotificacionesNew + "\n" + NotificacionParaGuardar;
            }

        }

        // Si StringDeNotificacionesNew no es igual a "Vacio" y el usuario quiere que muestre las notificaciones proseguimos, sino no
        // hacemos nada con ellas.
        if (!StringDeNotificacionesNew.equals("Vacio") && !ShowNotifications.equals("Off")) {

            // Unificamos las notificaciones nuevas
            StringDeNotificaciones = StringDeNotificaciones + StringDeNotificacionesNew;

            // With ShowNotifications set to "Off", nothing is written and the stored list keeps
            // its last value. StringDeNotificaciones was reset to "", so what is saved is exactly
            // the new snapshot.
            ActualizarBD();

            // envia push
            Intent it = new Intent("pushCydaVioPro");
            // Implicit broadcast with no extras; receivers get the list only by reading the
            // database.
            context.sendBroadcast(it);

        }

    }

    /**
     * Same rebuild as onNotificationPosted. Keep both in step, since either one overwrites the
     * stored list with its own snapshot.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LeerBD();


        StringDeNotificaciones = "";
        StringDeNotificacionesNew = "";

        String pack = "";
        String title = "";
        String text = "";

        for (StatusBarNotification sbm : getActiveNotifications()) {

            String appName = null;
            pack = sbm.getPackageName();
            title = sbm.getNotification().extras.getString(Notification.EXTRA_TITLE);
            text = sbm.getNotification().extras.getString(Notification.EXTRA_TEXT);

            PackageManager packageManager = getApplicationContext().getPackageManager();

            try {
                appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(pack, PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Si EXTRA_TEXT es null colocamos en primer lugar el APP NAME y si tambíen es null
            // colocamos el PACKAGE
            if (sbm.getNotification().extras.getString(Notification.EXTRA_TEXT) == null) {
                text = title;
                title = appName;

                if (appName == null) {
                    title = pack;
                }
            }

            // Si la notificación trae EXTRA_TEXT_LINES, se descarta
            if (sbm.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) != null) {
                CharSequence[] cs = sbm.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                if (cs.length != 0) {
                    title = null;
                }
            }

            // Agregando [Nombre Corto]
            if (title != null) {
                if (pack.contains(".katana")) {
                    title = "[Facebook]" + title;
                }

                if (pack.contains("facebook.orca")) {
                    title = "[Messenger]" + title;
                }


                if (pack.contains(".whatsapp")) {
                    title = "[Whatsapp]" + title;
                }

                if (pack.contains(".instagram")) {
                    title = "[Instagram]" + title;
                }

                if (pack.contains("android.mms")) {
                    title = "[SMS]" + title;
                }

                if (pack.contains("messaging")) {
                    title = "[SMS]" + title;
                }

                if (pack.contains("google.android.gm")) {
                    title = "[Gmail]" + title;
                }

                if (pack.contains("android.music")) {
                    title = "[Music]" + title;
                }

                if (pack.contains("app.music")) {
                    title = "[Music]" + title;
                }

                if (pack.contains("spotify.music")) {
                    title = "[Music]" + title;
                }

                if (pack.contains("cydavio") && pack.contains("havim")) {
                    title = "[CydaVio]" + title;
                }
            }

            if (pack.contains("phone")) {
                title = "[Calls]Phone";
            }

            if (pack.contains("dialer")) {
                title = "[Calls]Phone";
            }

            if (pack.contains("server.telecom")) {
                title = "[Calls]Phone";
            }

            // Solo se agrega : a text si text contiene algo
            if (text != null) {
                text = ": " + text;
            } else {
                text = "";
            }

            // Eliminando todos los : del titulo
            if (title != null) {
                title = title.replace(":", "");
            }

            // Agregando xXx al final de cada notificación como separador
            String NotificacionParaGuardar = title + text + "xXx";

            // Si lo nuevo a guardar ya existe, no guarda, tambíen no si no hay titulo o texto y si es del sistema, no guarda
            if (!StringDeNotificacionesNew.contains(NotificacionParaGuardar) && title != null && text != null && !pack.contains("systemui") && !pack.equals("android") && !pack.contains(".calendarstatus") ) {
                StringDeNotificacionesNew = StringDeNotificacionesNew + "\n" + NotificacionParaGuardar;
            }

        }

        // Si StringDeNotificacionesNew no es igual a "Vacio" y el usuario quiere que muestre las notificaciones proseguimos, sino no
        // hacemos nada con ellas.
        if (!StringDeNotificacionesNew.equals("Vacio") && !ShowNotifications.equals("Off")) {

            // Unificamos las notificaciones nuevas
            StringDeNotificaciones = StringDeNotificaciones + StringDeNotificacionesNew;

            ActualizarBD();

            // envia push
            Intent it = new Intent("pushCydaVioPro");
            context.sendBroadcast(it);

        }

    }

    @Override
    public void onDestroy() {
    }

    /**
     * Updates only the row whose FilaUnica is 'FilaUnica' and writes every column from the fields.
     * If that row does not exist, nothing changes.
     */
    private void ActualizarBD() {
        BaseDatos admin = new BaseDatos(this, "TablaReloj", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();
        registro.put("FilaUnica", "FilaUnica");
        registro.put("Color", FuenteColor);
        registro.put("Fuente", Fuente);
        registro.put("Autoencendido", Autoencendido);
        registro.put("GlowEffect", GlowEffect);
        registro.put("ShowNotifications", ShowNotifications);
        registro.put("AmPm", AmPm);
        registro.put("EdgeIzq",EdgeIzq);
        registro.put("EdgeDer", EdgeDer);
        registro.put("Screensaver", Screensaver);
        registro.put("AppActiva", AppActiva);
        registro.put("StringDeNotificaciones", StringDeNotificaciones);
        registro.put("ModoPasivo", ModoPasivo);
        registro.put("ZoomClock", ZoomClock);
        registro.put("ShowCalendario",ShowCalendario);
        registro.put("Dimed", Dimed);
        registro.put("Wallpaper", Wallpaper);
        registro.put("ColumnaDisponible", ColumnaDisponible);

        bd.update("TablaReloj", registro,"FilaUnica = 'FilaUnica'", null);
        bd.close();

    }

    /**
     * Reads the settings row by position: SELECT * columns 2 to 18 map to the fields in table
     * order, and columns 0 and 1 are not read. A reordered table therefore shifts every value. If
     * no row matches, the fields are left as they were.
     */
    private void LeerBD() {
        // Leemos la BD que contiene la configuración del usuario


        BaseDatos admin = new BaseDatos(this, "TablaReloj", null, 1);
        SQLiteDatabase bd = admin.getReadableDatabase();

        Cursor fila = bd.rawQuery(
                "Select * From TablaReloj " +
                        "Where FilaUnica = 'FilaUnica'", null);

        if (fila.moveToFirst()) {

            FuenteColor = fila.getString(2);
            Fuente = fila.getString(3);
            Autoencendido = fila.getString(4);
            GlowEffect = fila.getString(5);
            ShowNotifications = fila.getString(6);
            AmPm = fila.getString(7);
            EdgeIzq = fila.getString(8);
            EdgeDer = fila.getString(9);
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

}
