/*
 * Tells the user that the Pro version is present and that Free must be uninstalled. It shows the
 * version label, switches the texts to Spanish when the device language is es, sends the button to
 * the store page, and on Back shows a reminder toast and closes.
 */
package cydavio.havim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class YouHavePro extends AppCompatActivity {

	String idioma;
	/**
	 * Fixed at Free, so the label always reads "version Free ".
	 */
	String tipoApp = "Free";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.you_have_pro);

        TextView version = (TextView) findViewById(R.id.textViewVersion);
		version.setText("version " + tipoApp + " ");

		// For any other language the texts from the layout stay as they are.
		idioma = Locale.getDefault().getLanguage();
		if(idioma.equals("es"))
		{
			TextView titleArePro = (TextView) findViewById(R.id.textViewTitle);
			TextView subtitleArePro = (TextView) findViewById(R.id.textViewSubTitle);
			titleArePro.setText("Ya eres Night Clock PRO");
			subtitleArePro.setText("La version Pro y Free no pueden estar instaladas al mismo tiempo");
			Button uninstallFree = (Button) findViewById(R.id.uninstallFree);
			uninstallFree.setText("Desinstalar Free");
		}
	}

	/**
	 * Opens the store page of package cydavio.havim via the market: scheme, then closes this
	 * screen.
	 */
	public void unistallFree(View v)
	{
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=cydavio.havim"));
        startActivity(intent);
        finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back always shows the toast and finishes, and returning true stops the default Back
		// handling; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(idioma.equals("es"))
				Toast.makeText(getBaseContext(), "Por favor\nDesinstalar Free", Toast.LENGTH_SHORT).show();
			if(!idioma.equals("es"))
				Toast.makeText(getBaseContext(), "Please\nUninstall Free", Toast.LENGTH_SHORT).show();

			finish();

			return true;
		}
		else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}
}
