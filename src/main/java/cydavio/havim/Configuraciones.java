/*
 * Runs the clock's settings screen. onCreate loads the single settings row of the SQLite table
 * TablaReloj into String fields, sets the checkboxes, radio buttons and Spanish labels from them,
 * and attaches listeners. Each click handler changes one or more fields, writes the whole row back
 * with ActualizarBD (which then re-reads it) and marks hayCambios as "Si". Options that depend on
 * tipoApp being "Pro" fall back to noEsPro otherwise, which shows a notice and resets the gated
 * radio groups. Options that need runtime permissions request them and complete the change in
 * onRequestPermissionsResult. Leaving through CerrarPopUp or the back key restarts Principal when
 * something changed, and otherwise just finishes.
 */
package cydavio.havim;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Every setting is held as a String field that mirrors one table column. These fields are only
 * meaningful after LeerBD has run early in onCreate, and every handler below reads or writes them
 * on that assumption.
 */
public class Configuraciones extends Activity {

    //Variable para guardar si se realizó algún cambio y poder hacer restart
    String tipoApp = "Free";
    /**
     * Switched to "Si" after any saved change. CerrarPopUp and onKeyDown test it with
     * contains("No") to choose between a plain finish and ReiniciarApp, so the main screen is
     * rebuilt only when settings were touched.
     */
    String hayCambios = "No";

    //Variables para el label de la hora de inicio y fin
    String iniTime = "00:00";
    /**
     * End time chosen in the second edge picker, in the same HH:MM form. It is compared with
     * iniTime so that a zero-length range is rejected.
     */
    String finTime = "00:00";
    /**
     * Joined range "ini - fin", for example "07:05 - 22:30". It becomes the stored value of
     * EdgeIzq or EdgeDer.
     */
    String edgeTime = " ";

    //Variables que traspasan los valores obtenidos en la BD de SQLite
    String FuenteColor, Fuente, Autoencendido, GlowEffect,    EdgeIzq, EdgeDer, Dimed, Wallpaper;
    /**
     * AppActiva is only read by LeerBD and written by ActualizarBD, so the full-row update keeps
     * its stored value. The second field is set in onCreate when auto-on was stored as "On".
     */
    String AppActiva, EstadoInicialcheckBoxAutoOn = "Off";
    /**
     * Set to "On" in onCreate when the stored screen saver value was "On", recording the state the
     * screen opened with.
     */
    String EstadoInicialcheckBoxScreenSaver = "Off";
    /**
     * Holds several flag tokens concatenated in one column, such as FontSystemYes/FontSystemNo and
     * ShowDateAlarmBattery/HideDateAlarmBattery. Code tests it with contains. A pair is switched
     * by stripping both spellings and appending exactly one, so the other tokens survive
     * untouched.
     */
    String ColumnaDisponible;
    /**
     * Screensaver and ModoPasivo are changed by the screen saver checkbox. ZoomClock and
     * ShowCalendario are only carried in memory so that the full-row write in ActualizarBD keeps
     * them.
     */
    String Screensaver, ModoPasivo, ZoomClock, ShowCalendario;
    /**
     * ShowNotifications takes "Off", "iconos", "clickPopUp" or "marquesina".
     * StringDeNotificaciones is only carried through the row write. AmPm "On" means 12-hour
     * display, and any other value is shown as 24-hour.
     */
    String ShowNotifications, StringDeNotificaciones, AmPm;

    /**
     * Device language code from the default Locale. Every label and toast branches on whether it
     * equals "es", falling back to English.
     */
    String idioma;


    /**
     * The order of steps matters here. Window features are requested before setContentView, and
     * LeerBD runs before any widget is initialised from the fields, because those fields start out
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the framework throws. Combined
        // with the fullscreen flag on the next line, this removes both the title bar and the
        // status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every findViewById below depends on this layout containing the ids used, including the
        // ones only relabelled for Spanish.
        setContentView(R.layout.configuraciones);


        // Only the language part of the Locale is kept, so "es" matches Spanish for any region.
        idioma = Locale.getDefault().getLanguage();
        if(idioma.equals("es")){
            TextView textViewFree = (TextView) findViewById(R.id.textViewFree);
            textViewFree.setText("Ajustes básicos:");
            TextView textViewPro = (TextView) findViewById(R.id.textViewPro);
            textViewPro.setText("Ajustes avanzados:");
            Button buttonGetPro = (Button) findViewById(R.id.buttonGetPro);
            buttonGetPro.setText("Obtener Versión de Pago");
        }


        // The upgrade button is set to GONE, not just invisible, so it takes no space once the
        // paid options are unlocked.
        if(tipoApp.equals("Pro")){
            Button buttonGetPro = (Button) findViewById(R.id.buttonGetPro);
            buttonGetPro.setVisibility(View.GONE);
        }


        //Leo los datos guardados previamente en la BD de SQLite y los mantego disponible para ejecutarse localmente
        LeerBD();


        //El checkbox "Auto Encendido al conectar a la corriente"
        final CheckBox checkBoxAutoOn = (CheckBox)findViewById(R.id.checkBoxAutoOn);
        if(idioma.equals("es")){
            checkBoxAutoOn.setText("Encender al Cargar");
        }
        // The initial check state comes from the stored value. setChecked runs before the listener
        // is attached, so this does not count as a change and writes nothing to the database.
        if(Autoencendido.equals("On")){
            checkBoxAutoOn.setChecked(true);
            EstadoInicialcheckBoxAutoOn = "true";
        } else{
            checkBoxAutoOn.setChecked(false);
        }
        checkBoxAutoOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state comes from flipping the stored Autoencendido, not from isChecked.
                // The field and the box stay in step only because both start from the same stored
                // value and change together on each click.
                hayCambios = "Si";
                if(Autoencendido.equals("Off")){
                    Autoencendido = "On";

                    if(idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "Encender al Cargar: Activado", Toast.LENGTH_LONG).show();
                    } else{
                        Toast.makeText(getBaseContext(), "Turn On when connecting: Activated", Toast.LENGTH_LONG).show();
                    }

                } else{
                    Autoencendido = "Off";

                    if(idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "Encender al Cargar: Desactivado", Toast.LENGTH_LONG).show();
                    } else{
                        Toast.makeText(getBaseContext(), "Turn On when connecting: Deactivated", Toast.LENGTH_LONG).show();
                    }

                }
                // The change is persisted immediately; leaving the screen has no separate save
                // step.
                ActualizarBD();
            }
        });


        //El checkbox "Usar Protector de Pantalla cuando el Reloj quede en reposo"
        final CheckBox checkBoxScreenSaver = (CheckBox)findViewById(R.id.checkBoxScreenSaver);
        if(idioma.equals("es")){
            checkBoxScreenSaver.setText("Usar Always On");
        }
        // As with auto-on, the box is set from the stored value before its listener exists, so
        // opening the screen triggers no dialog and no write.
        if(Screensaver.equals("On")){
            checkBoxScreenSaver.setChecked(true);
            EstadoInicialcheckBoxScreenSaver = "On";
        } else{
            checkBoxScreenSaver.setChecked(false);
        }
        checkBoxScreenSaver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hayCambios = "Si";
                // The field decides the direction. If it is "On", the user is unchecking, so both
                // the screen saver and ModoPasivo are switched off and saved straight away,
                // without a dialog.
                if(Screensaver.equals("On")){
                    Screensaver = "Off";
                    ModoPasivo = "Off";
                    ActualizarBD();

                    if(idioma.equals("es")){
                    }

                } else{

                    // info2 adds a second numbered step only while READ_PHONE_STATE is not yet
                    // granted, so the dialog shows one or two steps.
                    String info2 = "";
                    if (ContextCompat.checkSelfPermission(Configuraciones.this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        info2 = "2. You must allow at Night Clock to manage call access so that you can close the Screen Saver when you are being called.\n\n";
                    }
                    String popMensage = "1. The Screensaver 'Always On' will be activated each time the screen turn off.\n\n" + info2 + "\n";
                    String popTitle = "Always On Screen";
                    String popBotonA = "Activate";

                    // The Spanish branch rebuilds the same message with the same permission check,
                    // replacing every English string set above.
                    if(idioma.equals("es")){
                        if (ContextCompat.checkSelfPermission(Configuraciones.this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                            info2 = "2. Debes permitir a Night Clock administrar el acceso a las llamadas para poder cerrar el Protector de Pantalla cuando te esten llamando.\n\n";
                        }
                        popMensage = "1. El Protector de Pantalla 'Always On' se activará cada vez que la pantalla se apague.\n\n" + info2 + "\n";
                        popTitle = "Always On Clock";
                        popBotonA = "Activar";
                    }

                    // The dialog cannot be cancelled and has only a positive button. The screen
                    // saver is therefore switched on only through that button, which also requests
                    // READ_PHONE_STATE with code 1010, handled in onRequestPermissionsResult.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Configuraciones.this, R.style.DialogosPersonalizados));
                    builder.setTitle(popTitle)
                            .setMessage(popMensage)
                            .setCancelable(false)
                            .setPositiveButton(popBotonA, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){
                                    // The value is saved before the permission answer arrives. If
                                    // the request is denied, case 1010 unchecks the box. That runs
                                    // this listener again with Screensaver at "On", so it is
                                    // turned back to "Off" and saved.
                                    Screensaver = "On";
                                    ModoPasivo = "Off";
                                    ActualizarBD();

                                    ActivityCompat.requestPermissions(Configuraciones.this,new String[]{Manifest.permission.READ_PHONE_STATE},1010);
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    // The dialog is shown before findViewById is called on it, because the message
                    // TextView only exists once the dialog's content has been built.
                    alertDialog.show();
                    alertDialog.getWindow().getAttributes();
                    TextView msgTxt = (TextView) alertDialog.findViewById(android.R.id.message);
                    // Shrinks the message to 13sp and greys it to #909090. The same styling is
                    // repeated for each dialog in this class.
                    msgTxt.setTextSize(13);
                    msgTxt.setTextColor(Color.parseColor("#909090"));
                }
            }
        });


        //Formato de hora de 24 o 12 horas
        RadioButton radio_24hrs = (RadioButton)findViewById(R.id.radio_24hrs);
        RadioButton radio_12hrs = (RadioButton)findViewById(R.id.radio_12hrs);
        // Only the exact value "On" selects 12-hour. Anything else, including an unexpected
        // string, checks the 24-hour button.
        if(AmPm.equals("On")){
            radio_24hrs.setChecked(false);
            radio_12hrs.setChecked(true);
        } else{
            radio_24hrs.setChecked(true);
            radio_12hrs.setChecked(false);
        }

        if(idioma.equals("es")){
            TextView txtHourFormat = (TextView) findViewById(R.id.txtHourFormat);
                txtHourFormat.setText("Formato de Hora");
        }


        //Efecto iluminar la hora
        RadioButton radio_glow_off = (RadioButton)findViewById(R.id.radio_glow_off);
        RadioButton radio_glow_suave = (RadioButton)findViewById(R.id.radio_glow_suave);
        RadioButton radio_glow_medio = (RadioButton)findViewById(R.id.radio_glow_medio);
        RadioButton radio_glow_extremo = (RadioButton)findViewById(R.id.radio_glow_extremo);
        RadioButton radio_glow_solamente = (RadioButton)findViewById(R.id.radio_glow_solamente);
        radio_glow_off.setChecked(false);
        radio_glow_suave.setChecked(false);
        radio_glow_medio.setChecked(false);
        radio_glow_extremo.setChecked(false);
        radio_glow_solamente.setChecked(false);
        // All five buttons are cleared first. Then exactly one is checked when GlowEffect holds
        // one of the five known values, and any other value leaves the whole group unchecked.
        if(GlowEffect.equals("Off")){
            radio_glow_off.setChecked(true);
        }
        if(GlowEffect.equals("glowSuave")){
            radio_glow_suave.setChecked(true);
        }
        if(GlowEffect.equals("glowMedio")){
            radio_glow_medio.setChecked(true);
        }
        if(GlowEffect.equals("glowExtremo")){
            radio_glow_extremo.setChecked(true);
        }
        if(GlowEffect.equals("glowSolamente")){
            radio_glow_solamente.setChecked(true);
        }
        if(idioma.equals("es")){
            TextView txtGlow = (TextView) findViewById(R.id.txtGlow);
                txtGlow.setText("Iluminar Hora");
                radio_glow_off.setText("Sin Iluminar");
                radio_glow_suave.setText("Iluminado Suave");
                radio_glow_medio.setText("Iluminado Medio");
                radio_glow_extremo.setText("Iluminado Extremo");
                radio_glow_solamente.setText("Sólo Iluminar Borde");
        }


        //Mostrar notificaciones en la pantalla como iconos o con notificación push
        RadioButton radio_notif_off = (RadioButton)findViewById(R.id.radio_notif_off);
        RadioButton radio_notif_icons = (RadioButton)findViewById(R.id.radio_notif_icons);
        RadioButton radio_notif_popUp = (RadioButton)findViewById(R.id.radio_notif_popUp);
        RadioButton radio_notif_marquesina = (RadioButton)findViewById(R.id.radio_notif_marquesina);
        radio_notif_off.setChecked(false);
        radio_notif_icons.setChecked(false);
        radio_notif_popUp.setChecked(false);
        radio_notif_marquesina.setChecked(false);
        // Same pattern for the four notification modes. An unknown stored value leaves none of the
        // four checked.
        if(ShowNotifications.equals("Off")){
            radio_notif_off.setChecked(true);
        }
        if(ShowNotifications.equals("iconos")){
            radio_notif_icons.setChecked(true);
        }
        if(ShowNotifications.equals("clickPopUp")){
            radio_notif_popUp.setChecked(true);
        }
        if(ShowNotifications.equals("marquesina")){
            radio_notif_marquesina.setChecked(true);
        }
        if(idioma.equals("es")){
            TextView txtShowNotifications = (TextView) findViewById(R.id.txtShowNotifications);
                txtShowNotifications.setText("Notificaciones en Pantalla");
                radio_notif_off.setText("No mostrar");
                radio_notif_icons.setText("Sólo íconos");
                radio_notif_popUp.setText("Íconos y detalle con click");
                radio_notif_marquesina.setText("Íconos y detalle en movimiento");
        }


        //Posición del reloj: normal (centrada), moverse en los bordes a la izquierda o a la derecha para no 'quemar la pantalla'
        RadioButton radio_edge_off = (RadioButton)findViewById(R.id.radio_edge_off);
        RadioButton radio_edge_left = (RadioButton)findViewById(R.id.radio_edge_left);
        RadioButton radio_edge_right = (RadioButton)findViewById(R.id.radio_edge_right);

        radio_edge_off.setChecked(false);
        radio_edge_left.setChecked(false);
        radio_edge_right.setChecked(false);
        // EdgeIzq and EdgeDer hold either "Off" or a range such as "07:05 - 22:30". The edge
        // handlers write a range to only one side and set the other to "Off". The centred option
        // is checked only when both are "Off".
        if(!EdgeIzq.equals("Off")){
            radio_edge_left.setChecked(true);
        }
        if(!EdgeDer.equals("Off")){
            radio_edge_right.setChecked(true);
        }
        if(EdgeIzq.equals("Off") && EdgeDer.equals("Off")){
            radio_edge_off.setChecked(true);
        }
        if(idioma.equals("es")){
            TextView txtEdgeClock = (TextView) findViewById(R.id.txtEdgeClock);
                txtEdgeClock.setText("Posición del Reloj");
                radio_edge_off.setText("Normal: Centrado ");
                // The labels embed the stored values, so each side shows its active range or the
                // word "Off".
                radio_edge_left.setText("Edge: Izquierda (" + EdgeIzq + ")");
                radio_edge_right.setText("Edge: Derecha (" + EdgeDer + ")");
        } else{
            radio_edge_left.setText("Edge: Left (" + EdgeIzq + ")");
            radio_edge_right.setText("Edge: Right (" + EdgeDer + ")");
        }
        



        //Fuentes Tipo del Sistema
        RadioButton radio_font_system_no = (RadioButton)findViewById(R.id.radio_font_system_no);
        RadioButton radio_font_system_yes = (RadioButton)findViewById(R.id.radio_font_system_yes);
        // The choice depends only on the FontSystemYes token. A value holding neither token shows
        // as disabled.
        if(ColumnaDisponible.contains("FontSystemYes")){
            radio_font_system_no.setChecked(false);
            radio_font_system_yes.setChecked(true);
        } else{
            radio_font_system_no.setChecked(true);
            radio_font_system_yes.setChecked(false);
        }
        if(idioma.equals("es")){
            TextView txtFontsSystem = (TextView) findViewById(R.id.txtFontsSystem);
            txtFontsSystem.setText("Fuentes del Sistema");
                radio_font_system_yes.setText("Habilitar");
                radio_font_system_no.setText("Deshabilitar");
        }

        //Si no tiene los permisos para usar las fuentes del sistema entonces se asume que está desactivado
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            // Stripping the token before appending keeps exactly one copy. For example,
            // "FontSystemYesHideDateAlarmBattery" first becomes
            // "FontSystemYesHideDateAlarmBatteryFontSystemNo", and the next line turns it into
            // "HideDateAlarmBatteryFontSystemNo".
            ColumnaDisponible = ColumnaDisponible.replace("FontSystemNo", "") + "FontSystemNo";
            ColumnaDisponible = ColumnaDisponible.replace("FontSystemYes", "");
            ActualizarBD();
            radio_font_system_no.setChecked(true);
            radio_font_system_yes.setChecked(false);
        }





        //Mostrar la fecha, la hora de la alarma y el estado de la bateria
        RadioButton radio_show_DateAlarmBattery = (RadioButton)findViewById(R.id.radio_show_DateAlarmBattery);
        RadioButton radio_hide_DateAlarmBattery = (RadioButton)findViewById(R.id.radio_hide_DateAlarmBattery);
        // Showing is the default: only the Hide token selects the hide button. A value with
        // neither token shows the date, alarm and battery.
        if(!ColumnaDisponible.contains("HideDateAlarmBattery")){
            radio_show_DateAlarmBattery.setChecked(true);
            radio_hide_DateAlarmBattery.setChecked(false);
        } else{
            radio_show_DateAlarmBattery.setChecked(false);
            radio_hide_DateAlarmBattery.setChecked(true);
        }

        if(idioma.equals("es")){
            TextView txtDateAlarmBattery = (TextView) findViewById(R.id.txtDateAlarmBattery);
            txtDateAlarmBattery.setText("Fecha, Alarma y Batería");
                radio_show_DateAlarmBattery.setText("Mostrar");
                radio_hide_DateAlarmBattery.setText("Ocultar");
        }



        //Idiomas de la interfaz
        if(idioma.equals("es")){
            RadioButton radio_eMailUs = (RadioButton)findViewById(R.id.radio_eMailUs);
            radio_eMailUs.setText("Escríbenos");
            RadioButton radio_clearAll = (RadioButton)findViewById(R.id.radio_clearAll);
            radio_clearAll.setText("Borrar todo");
            TextView txtOtherActions = (TextView) findViewById(R.id.txtOtherActions);
            txtOtherActions.setText("Otras Acciones");
        }


    }//Final del metodo OnCreate


    /**
     * The 24-hour format is free, so it is saved without checking tipoApp, unlike set12hrs. The
     * View argument is not read.
     */
    public void set24hrs(View v){
        AmPm = "Off";
        ActualizarBD();
        hayCambios = "Si";
        if(idioma.equals("es")){
            Toast.makeText(getBaseContext(), "Formato de Hora: 00:00 horas", Toast.LENGTH_LONG).show();
        }
        if(!idioma.equals("es")){
            Toast.makeText(getBaseContext(), "Hour Format set as: 00:00 hours", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gated option. Outside "Pro" nothing is saved, and noEsPro puts the radio pair back on
     * 24-hour in the view.
     */
    public void set12hrs(View v){
        if(tipoApp.equals("Pro")){
            AmPm = "On";
            ActualizarBD();
            hayCambios = "Si";
            if(idioma.equals("es")){
                Toast.makeText(getBaseContext(), "Formato de Hora: 12:00 am/pm", Toast.LENGTH_LONG).show();
            }
            if(!idioma.equals("es")){
                Toast.makeText(getBaseContext(), "Hour Format set as: 12:00 am/pm", Toast.LENGTH_LONG).show();
            }
        } else{
            noEsPro();
        }
    }

    /**
     * Turning glow off is free and always saved, so a user can leave a paid glow level without
     * unlocking anything.
     */
    public void setGlow_off(View v){
        GlowEffect = "Off";
        ActualizarBD();
        hayCambios = "Si";
        if(idioma.equals("es")){
            Toast.makeText(getBaseContext(), "Efecto de Iluminado: Desactivado", Toast.LENGTH_LONG).show();
        }
        if(!idioma.equals("es")){
            Toast.makeText(getBaseContext(), "Glow on Clock: Deactivated", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each paid glow level stores one GlowEffect string that must match the values onCreate
     * checks. Without "Pro", noEsPro resets the glow group to "Off" in the view only and leaves
     * the stored value as it was.
     */
    public void setGlow_suave(View v){
        if(tipoApp.equals("Pro")){
            GlowEffect = "glowSuave";
            ActualizarBD();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }

    public void setGlow_medio(View v){
        if(tipoApp.equals("Pro")){
            GlowEffect = "glowMedio";
            ActualizarBD();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }

    public void setGlow_extremo(View v){
        if(tipoApp.equals("Pro")){
            GlowEffect = "glowExtremo";
            ActualizarBD();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }

    public void setGlow_solamente(View v){
        if(tipoApp.equals("Pro")){
            GlowEffect = "glowSolamente";
            ActualizarBD();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }

    /**
     * PermisosDeNotificaciones is still called, but with ShowNotifications at "Off" it opens
     * nothing.
     */
    public void setNotif_off(View v){
        ShowNotifications = "Off";
        ActualizarBD();
        PermisosDeNotificaciones();
        hayCambios = "Si";
        if(idioma.equals("es")){
            Toast.makeText(getBaseContext(), "Mostrar Notificaciones: Desactivado", Toast.LENGTH_LONG).show();
        }
        if(!idioma.equals("es")){
            Toast.makeText(getBaseContext(), "Show Notifications: Deactivated", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each notification mode saves its value and then checks notification-listener access. If this
     * package is missing from the enabled list, the system settings screen is opened.
     */
    public void setNotif_icons(View v){
        if(tipoApp.equals("Pro")){
            ShowNotifications = "iconos";
            ActualizarBD();
            PermisosDeNotificaciones();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }

    public void setNotif_popUp(View v){
        if(tipoApp.equals("Pro")){
            ShowNotifications = "clickPopUp";
            ActualizarBD();
            PermisosDeNotificaciones();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }

    public void setNotif_marquesina(View v){
        if(tipoApp.equals("Pro")){
            ShowNotifications = "marquesina";
            ActualizarBD();
            PermisosDeNotificaciones();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }

    /**
     * Reads the secure setting enabled_notification_listeners, a colon-separated list of component
     * names, and looks for this package name as a substring. When the setting is null, meaning no
     * listener is enabled, placeholder text is used instead so contains fails. The user is then
     * sent to the listener settings whenever a mode other than "Off" is chosen.
     */
    private void PermisosDeNotificaciones(){
        String aplicacionesConAccesoANotificaciones = Settings.Secure.getString(getBaseContext().getContentResolver(), "enabled_notification_listeners");
        String estaApp = getBaseContext().getPackageName();
        if(aplicacionesConAccesoANotificaciones == null){
            aplicacionesConAccesoANotificaciones = "ninguna app con permisos";
        }
        if(!ShowNotifications.equals("Off") && !aplicacionesConAccesoANotificaciones.contains(estaApp)){
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }

    /**
     * Centring is free. It clears both sides in one write, and unlike the edge handlers it waits
     * for the close button to restart the main screen.
     */
    public void setEdgeOff(View v){
        EdgeIzq = "Off";
        EdgeDer = "Off";
        ActualizarBD();
        hayCambios = "Si";
    }

    /**
     * Paid edge mode on the left. Two 24-hour pickers, both starting at 00:00, collect a start and
     * an end time. The result "start - end" is stored in EdgeIzq, EdgeDer is cleared, and the main
     * screen restarts.
     */
    public void setEdgeLeft(View v){
        if(tipoApp.equals("Pro")){
            TimePickerDialog mTimePickerIni = new TimePickerDialog(this, R.style.myTimePicker, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int iniHour, int iniMinute) {
                    // Only records the start time. Nothing is saved until the end picker reports
                    // its time.
                    iniTime = (iniHour < 10 ? "0" : "") + String.valueOf(iniHour) + ":" + (iniMinute < 10 ? "0" : "") + String.valueOf(iniMinute);
                }
            }, 0, 0, true);
            if(idioma.equals("es")){
                mTimePickerIni.setTitle("1. Seleccionar hora de Activación Edge");
            } else{
                mTimePickerIni.setTitle("1. Select Edge Activation Time");
            }
            TimePickerDialog mTimePickerFin = new TimePickerDialog(this, R.style.myTimePicker, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int finHour, int finMinute) {
                    finTime = (finHour < 10 ? "0" : "") + String.valueOf(finHour) + ":" + (finMinute < 10 ? "0" : "") + String.valueOf(finMinute);
                    // Uses whatever iniTime holds at that moment. If the start picker was
                    // dismissed without setting a time, the previous value, initially "00:00",
                    // becomes the start.
                    edgeTime = iniTime + " - " + finTime;

                    // Equal times would give a zero-length range, for example "08:00 - 08:00".
                    // They are refused with a toast, and nothing is saved or restarted.
                    if(!iniTime.equals(finTime)){
                        EdgeIzq = edgeTime;
                        EdgeDer = "Off";
                        ActualizarBD();
                        hayCambios = "Si";

                        Toast.makeText(getBaseContext(), "EdgeTime: " + edgeTime, Toast.LENGTH_LONG).show();
                        // Restarts at once so Principal starts with the new range. ReiniciarApp
                        // also finishes this screen.
                        ReiniciarApp();
                    } else{
                        Toast.makeText(getBaseContext(), "Error: " + iniTime + " = " + finTime, Toast.LENGTH_LONG).show();
                    }
                }
            }, 0, 0, true);
            if(idioma.equals("es")){
                mTimePickerFin.setTitle("2. Seleccionar hora de Desactivación Edge");
            } else{
                mTimePickerFin.setTitle("2. Select Edge Deactivation Time");
            }
            // The end picker is shown first so that the start picker, shown last, sits on top. The
            // user therefore answers the start time, dismisses it, and then sees the end picker.
            mTimePickerFin.show();
            mTimePickerIni.show();
        } else{
            noEsPro();
        }
    }

    /**
     * Mirror of setEdgeLeft: the same two pickers and checks, but the range goes to EdgeDer and
     * EdgeIzq is set to "Off".
     */
    public void setEdgeRight(View v){
        if(tipoApp.equals("Pro")){
            TimePickerDialog mTimePickerIni = new TimePickerDialog(this, R.style.myTimePicker, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int iniHour, int iniMinute) {
                    iniTime = (iniHour < 10 ? "0" : "") + String.valueOf(iniHour) + ":" + (iniMinute < 10 ? "0" : "") + String.valueOf(iniMinute);
                }
            }, 0, 0, true);
            if(idioma.equals("es")){
                mTimePickerIni.setTitle("1. Seleccionar hora de Activación Edge");
            } else{
                mTimePickerIni.setTitle("1. Select Edge Activation Time");
            }
            TimePickerDialog mTimePickerFin = new TimePickerDialog(this, R.style.myTimePicker, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int finHour, int finMinute) {
                    finTime = (finHour < 10 ? "0" : "") + String.valueOf(finHour) + ":" + (finMinute < 10 ? "0" : "") + String.valueOf(finMinute);
                    edgeTime = iniTime + " - " + finTime;

                    // Same zero-length check as the left side. Only a range with different start
                    // and end times replaces the right-side value.
                    if(!iniTime.equals(finTime)){
                        EdgeIzq = "Off";
                        EdgeDer = edgeTime;
                        ActualizarBD();
                        hayCambios = "Si";

                        Toast.makeText(getBaseContext(), "EdgeTime: " + edgeTime, Toast.LENGTH_LONG).show();
                        ReiniciarApp();
                    } else{
                        Toast.makeText(getBaseContext(), "Error: " + iniTime + " = " + finTime, Toast.LENGTH_LONG).show();
                    }
                }
            }, 0, 0, true);
            if(idioma.equals("es")){
                mTimePickerFin.setTitle("2. Seleccionar hora de Desactivación Edge");
            } else{
                mTimePickerFin.setTitle("2. Select Edge Deactivation Time");
            }
            mTimePickerFin.show();
            mTimePickerIni.show();
        } else{
            noEsPro();
        }
    }

    /**
     * Enabling system fonts needs both storage permissions. PermisosDeEscritura either saves and
     * restarts at once or asks for them first. Without "Pro", the No button is rechecked, since
     * noEsPro does not reset this pair.
     */
    public void setFontSystemYes(View v){
        if(tipoApp.equals("Pro")){
            PermisosDeEscritura();
        } else{
            noEsPro();
            RadioButton radio_font_system_no = (RadioButton)findViewById(R.id.radio_font_system_no);
            radio_font_system_no.setChecked(true);
        }
    }
    /**
     * Disabling is also gated here. It swaps the token to FontSystemNo and saves, but leaves the
     * restart to the close button.
     */
    public void setFontSystemNo(View v){
        if(tipoApp.equals("Pro")){
            ColumnaDisponible = ColumnaDisponible.replace("FontSystemNo", "") + "FontSystemNo";
            ColumnaDisponible = ColumnaDisponible.replace("FontSystemYes", "");
            ActualizarBD();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }

    /**
     * Request code 1515 must match the case in onRequestPermissionsResult that finishes enabling
     * system fonts.
     */
    private void PermisosDeEscritura(){
        final int READ_ARCHIVOS_EXTERNOS = 1515;
        // With both permissions already granted, the Yes token is swapped in, saved, and Principal
        // is restarted straight away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {

            ColumnaDisponible = ColumnaDisponible.replace("FontSystemYes", "") + "FontSystemYes";
            ColumnaDisponible = ColumnaDisponible.replace("FontSystemNo", "");
            ActualizarBD();
            hayCambios = "Si";
            ReiniciarApp();

        } else {

            // Without the permissions, an explanation dialog comes first. Its single button starts
            // the system request, so the user cannot dismiss it to skip the request.
            String popMensage = "Next, a window will open in which you must Allow access to the device files so that this application can do the action that you want.";
            String popTitle = "Important";
            String popBotonA = "I get it";

            if(idioma.equals("es")){
                popMensage = "A continuación se mostrará una ventana en la cual debes Permitir el acceso a los archivos del dispositivo para que esta aplicación pueda realizar la acción que has seleccionado.";
                popTitle = "Importante";
                popBotonA = "Entiendo";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogosPersonalizados));
            builder.setTitle(popTitle)
                    .setMessage(popMensage)
                    .setCancelable(false)
                    .setPositiveButton(popBotonA, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            ActivityCompat.requestPermissions(Configuraciones.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},READ_ARCHIVOS_EXTERNOS);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().getAttributes();
            TextView msgTxt = (TextView) alertDialog.findViewById(android.R.id.message);
            msgTxt.setTextSize(13);
            msgTxt.setTextColor(Color.parseColor("#909090"));
        }
    }

    /**
     * Dispatches on the three request codes used in this class: 1010 for READ_PHONE_STATE from the
     * screen saver dialog, 1515 for storage when enabling system fonts, and 1616 for storage when
     * clearing everything. Only grantResults[0] is inspected, so in the two-permission requests
     * the first requested, READ_EXTERNAL_STORAGE, decides. An empty result means the request was
     * interrupted and counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 1010:{
                //Si la petición es cancelada el resultado aparecerá vacío
                if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //Permiso concedido: no se requiere ninguna acción
                } else{
                    if(idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "Rechazaste el permiso", Toast.LENGTH_LONG).show();
                    }
                    if(!idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "You denied permission", Toast.LENGTH_LONG).show();
                    }
                    // Unchecking fires the screen saver listener. It sees Screensaver "On" and
                    // saves both it and ModoPasivo as "Off", undoing the activation made in the
                    // dialog.
                    final CheckBox checkBoxScreenSaver = (CheckBox)findViewById(R.id.checkBoxScreenSaver);
                    checkBoxScreenSaver.setChecked(false);
                }
                return;
            }
            case 1515:{
                //Si la petición es cancelada el resultado aparecerá vacío
                if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    // Same token swap as PermisosDeEscritura's granted branch. The restart is
                    // issued before the toast, which still appears because it uses the base
                    // Context.
                    ColumnaDisponible = ColumnaDisponible.replace("FontSystemYes", "") + "FontSystemYes";
                    ColumnaDisponible = ColumnaDisponible.replace("FontSystemNo", "");
                    ActualizarBD();
                    hayCambios = "Si";
                    ReiniciarApp();

                    if(idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "Listo, ya puedes usar las fuentes de tu dispositivo.", Toast.LENGTH_LONG).show();
                    }
                    if(!idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "Ready, now you can use the device fonts.", Toast.LENGTH_LONG).show();
                    }

                } else{
                    if(idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "Rechazaste el permiso", Toast.LENGTH_LONG).show();
                    }
                    if(!idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "You denied permission", Toast.LENGTH_LONG).show();
                    }
                    // On denial the flag is forced back to FontSystemNo and saved, and both radios
                    // are set by hand so the view matches the stored value.
                    ColumnaDisponible = ColumnaDisponible.replace("FontSystemNo", "") + "FontSystemNo";
                    ColumnaDisponible = ColumnaDisponible.replace("FontSystemYes", "");
                    ActualizarBD();
                    hayCambios = "Si";

                    RadioButton radio_font_system_no = (RadioButton)findViewById(R.id.radio_font_system_no);
                    radio_font_system_no.setChecked(true);
                    RadioButton radio_font_system_yes = (RadioButton)findViewById(R.id.radio_font_system_yes);
                    radio_font_system_yes.setChecked(false);
                }
                return;
            }
            case 1616:{
                //Si la petición es cancelada el resultado aparecerá vacío
                if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                   // Permission granted from the clear-all path, so deletion runs directly without
                   // a second confirmation dialog.
                   clearCacheDirNow();
                } else{
                    if(idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "Rechazaste el permiso", Toast.LENGTH_LONG).show();
                    }
                    if(!idioma.equals("es")){
                        Toast.makeText(getBaseContext(), "You denied permission", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Gated like the other paid options. It uses the same strip-then-append swap, so the Show
     * token appears once and the Hide token is removed.
     */
    public void showDateAlarmBattery(View v){
        if(tipoApp.equals("Pro")){
            ColumnaDisponible = ColumnaDisponible.replace("ShowDateAlarmBattery", "") + "ShowDateAlarmBattery";
            ColumnaDisponible = ColumnaDisponible.replace("HideDateAlarmBattery", "");
            ActualizarBD();
            hayCambios = "Si";
        } else{
            noEsPro();
        }
    }
    /**
     * Without "Pro", the Show button is rechecked, since noEsPro does not reset this pair and the
     * Hide click would otherwise stay checked in the view.
     */
    public void hideDateAlarmBattery(View v){
        if(tipoApp.equals("Pro")){
            ColumnaDisponible = ColumnaDisponible.replace("HideDateAlarmBattery", "") + "HideDateAlarmBattery";
            ColumnaDisponible = ColumnaDisponible.replace("ShowDateAlarmBattery", "");
            ActualizarBD();
            hayCambios = "Si";
        } else{
            noEsPro();
            RadioButton radio_show_DateAlarmBattery = (RadioButton)findViewById(R.id.radio_show_DateAlarmBattery);
            radio_show_DateAlarmBattery.setChecked(true);
        }
    }


    /**
     * Close handler. Without changes it just finishes; otherwise it restarts Principal so the new
     * settings are loaded from the table.
     */
    public void CerrarPopUp(View v){
        if(hayCambios.contains("No")){
            finish();
        } else{
            ReiniciarApp();
        }
    }




    /**
     * Reads the row whose FilaUnica column is 'FilaUnica' and copies columns 2 to 18 by position
     * into the fields. The table's column order must therefore match these indexes. With no such
     * row, the fields keep their previous values. The cursor and database are closed on every
     * call.
     */
    private void LeerBD(){
        BaseDatos tabla = new BaseDatos(this, "TablaReloj", null, 1);
        SQLiteDatabase bd = tabla.getWritableDatabase();
        Cursor fila = bd.rawQuery("Select * From TablaReloj Where FilaUnica = 'FilaUnica'", null);
        if(fila.moveToFirst()){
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

    /**
     * Writes all seventeen fields plus the key into the single row in one update, so each handler
     * only needs to change its fields beforehand. Columns are addressed by name here but by
     * position in LeerBD. update only rewrites an existing row and never inserts one. The final
     * LeerBD reloads the fields from what was stored.
     */
    private void ActualizarBD(){
        BaseDatos tabla = new BaseDatos(this, "TablaReloj", null, 1);
        SQLiteDatabase bd = tabla.getWritableDatabase();
        ContentValues registros = new ContentValues();
        registros.put("FilaUnica", "FilaUnica");
        registros.put("Color", FuenteColor);
        registros.put("Fuente", Fuente);
        registros.put("Autoencendido", Autoencendido);
        registros.put("GlowEffect", GlowEffect);
        registros.put("ShowNotifications", ShowNotifications);
        registros.put("AmPm", AmPm);
        registros.put("EdgeIzq", EdgeIzq);
        registros.put("EdgeDer", EdgeDer);
        registros.put("Screensaver", Screensaver);
        registros.put("AppActiva", AppActiva);
        registros.put("StringDeNotificaciones", StringDeNotificaciones);
        registros.put("ModoPasivo", ModoPasivo);
        registros.put("ZoomClock", ZoomClock);
        registros.put("ShowCalendario", ShowCalendario);
        registros.put("Dimed", Dimed);
        registros.put("Wallpaper", Wallpaper);
        registros.put("ColumnaDisponible", ColumnaDisponible);
        bd.update("TablaReloj", registros, "FilaUnica = 'FilaUnica'", null);
        bd.close();
        LeerBD();
    }


    /**
     * Starting from the base Context rather than the Activity requires FLAG_ACTIVITY_NEW_TASK.
     * FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing Principal in its task.
     * finish then closes this screen.
     */
    public void ReiniciarApp(){
        Intent i = new Intent(getBaseContext(), Principal.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getBaseContext().startActivity(i);
        finish();
    }

    /**
     * Called from every gated handler when tipoApp is not "Pro". It reverts the view only; no
     * stored value is changed.
     */
    private void noEsPro(){
        // The Spanish notice requires both the Spanish locale and tipoApp "Free". Every other
        // combination gets the English text.
        if(idioma.equals("es") && tipoApp.equals("Free")){
            Toast.makeText(getBaseContext(), "Disponible sólo en Versión de Pago", Toast.LENGTH_SHORT).show();
        } else{
            Toast.makeText(getBaseContext(), "Available only in Payment Version", Toast.LENGTH_SHORT).show();
        }

        // Resets every gated radio group to its free default (24-hour, no glow, no notifications,
        // centred), whichever option was clicked. The view can therefore differ from stored paid
        // values until the screen is reopened.
        RadioButton radio_24hrs = (RadioButton)findViewById(R.id.radio_24hrs);
        radio_24hrs.setChecked(true);
        RadioButton radio_12hrs = (RadioButton)findViewById(R.id.radio_12hrs);
        radio_12hrs.setChecked(false);
        RadioButton radio_glow_off = (RadioButton)findViewById(R.id.radio_glow_off);
        radio_glow_off.setChecked(true);
        RadioButton radio_glow_suave = (RadioButton)findViewById(R.id.radio_glow_suave);
        radio_glow_suave.setChecked(false);
        RadioButton radio_glow_medio = (RadioButton)findViewById(R.id.radio_glow_medio);
        radio_glow_medio.setChecked(false);
        RadioButton radio_glow_extremo = (RadioButton)findViewById(R.id.radio_glow_extremo);
        radio_glow_extremo.setChecked(false);
        RadioButton radio_glow_solamente = (RadioButton)findViewById(R.id.radio_glow_solamente);
        radio_glow_solamente.setChecked(false);
        RadioButton radio_notif_off = (RadioButton)findViewById(R.id.radio_notif_off);
        radio_notif_off.setChecked(true);
        RadioButton radio_notif_icons = (RadioButton)findViewById(R.id.radio_notif_icons);
        radio_notif_icons.setChecked(false);
        RadioButton radio_notif_popUp = (RadioButton)findViewById(R.id.radio_notif_popUp);
        radio_notif_popUp.setChecked(false);
        RadioButton radio_notif_marquesina = (RadioButton)findViewById(R.id.radio_notif_marquesina);
        radio_notif_marquesina.setChecked(false);
        RadioButton radio_edge_off = (RadioButton)findViewById(R.id.radio_edge_off);
        radio_edge_off.setChecked(true);
        RadioButton radio_edge_left = (RadioButton)findViewById(R.id.radio_edge_left);
        radio_edge_left.setChecked(false);
        RadioButton radio_edge_right = (RadioButton)findViewById(R.id.radio_edge_right);
        radio_edge_right.setChecked(false);
    }

    /**
     * Opens a send intent with a fixed recipient and the tipoApp value in the subject. It then
     * unchecks the radio so it behaves like a button on the next tap.
     */
    public void eMailUs(View v){
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("plain/text")
                .putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                "soporte@relojnocturno.example"
        });
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Email Night Clock " + tipoApp);
        startActivity(i);
        RadioButton radio_eMailUs = (RadioButton)findViewById(R.id.radio_eMailUs);
        radio_eMailUs.setChecked(false);
    }


    /**
     * Entry for clearing everything. The radio is unchecked first so it works as a button.
     * Deletion only happens after a confirmation dialog or after the storage permissions are
     * granted under code 1616.
     */
    public void clearCacheDir(View v){
        RadioButton radio_clearAll = (RadioButton)findViewById(R.id.radio_clearAll);
        radio_clearAll.setChecked(false);

        // With both storage permissions granted, a Clear/Cancel dialog is shown. Cancel does
        // nothing, and Clear calls clearCacheDirNow.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {

            String popMensage = "You want to clear all settings and start again to enjoy Night Clock";
            String popTitle = "Clear All";
            String popBotonA = "Clear";
            String popBotonB = "Cancel";
            if(idioma.equals("es")){
                popMensage = "Desea borrar todas las configuraciones y empezar de nuevo a disfrutar de Night Clock.";
                popTitle = "Borrar Todo";
                popBotonA = "Borrar";
                popBotonB = "Cancelar";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Configuraciones.this, R.style.DialogosPersonalizados));
            builder.setTitle(popTitle)
                    .setMessage(popMensage)
                    .setCancelable(false)
                    .setPositiveButton(popBotonA, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            clearCacheDirNow();
                        }
                    }).setNegativeButton(popBotonB, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().getAttributes();
            TextView msgTxt = (TextView) alertDialog.findViewById(android.R.id.message);
            msgTxt.setTextSize(13);
            msgTxt.setTextColor(Color.parseColor("#909090"));

        } else {


            // Without the permissions, an explanation dialog leads to the system request. The
            // deletion then continues from case 1616 of onRequestPermissionsResult.
            String popMensage = "Next, a window will open in which you must Allow access to the device files so that this application can do the action that you want.";
            String popTitle = "Clear All Settings";
            String popBotonA = "I get it";

            if(idioma.equals("es")){
                popMensage = "A continuación se mostrará una ventana en la cual debes Permitir el acceso a los archivos del dispositivo para que esta aplicación pueda realizar la acción que has seleccionado.";
                popTitle = "Borrar Configuraciones";
                popBotonA = "Entiendo";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogosPersonalizados));
            builder.setTitle(popTitle)
                    .setMessage(popMensage)
                    .setCancelable(false)
                    .setPositiveButton(popBotonA, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            ActivityCompat.requestPermissions(Configuraciones.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1616);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().getAttributes();
            TextView msgTxt = (TextView) alertDialog.findViewById(android.R.id.message);
            msgTxt.setTextSize(13);
            msgTxt.setTextColor(Color.parseColor("#909090"));
        }
    }



    /**
     * The parent of getCacheDir is the app's private data directory. Every entry there except
     * "lib" is deleted recursively, including the stored databases and the settings table.
     * Principal therefore starts again with no saved settings.
     */
    public void clearCacheDirNow() {
        if(idioma.equals("es")){
            Toast.makeText(getBaseContext(), "Espere...", Toast.LENGTH_LONG).show();
        }
        if(!idioma.equals("es")){
            Toast.makeText(getBaseContext(), "Wait...", Toast.LENGTH_LONG).show();
        }
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if(appDir.exists()){
            String[] children = appDir.list();
            for(String s : children){
                if(!s.equals("lib")){
                    deleteDir(new File(appDir, s));
                }
            }
        }
        // The restart is delayed 4000 ms on a Handler bound to this thread's Looper, so the wait
        // toast is shown before this screen is replaced.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReiniciarApp();
            }
        }, 4000);
    }

    /**
     * Deletes depth-first: a directory's children go first, because File.delete fails on a
     * non-empty directory. It stops and returns false at the first child that cannot be deleted. A
     * plain file goes straight to delete and returns its result.
     */
    public static boolean deleteDir(File dir) {
        if(dir != null && dir.isDirectory()){
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success){
                    return false;
                }
            }
        }
        return dir.delete();
    }



    /**
     * Opens the store listing through an ACTION_VIEW intent with a market-scheme URI. The View
     * argument is not read.
     */
    public void onGetPro(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=havim.cydavio"));
        startActivity(intent);
    }

    /**
     * A first, non-repeated back press closes the screen exactly like CerrarPopUp. Returning true
     * consumes the key so the default back handling does not finish the activity a second time.
     * Other keys, and repeats, go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            if(hayCambios.contains("No")){
                finish();
            } else{
                ReiniciarApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}//Final de la clase
