package cydavio.havim;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Always On: Android delivers ACTION_SCREEN_OFF and ACTION_SCREEN_ON only to a receiver registered
 * at run time, so this service keeps an OnReceiver registered for them while it runs.
 */
public class WakeUpServicio extends Service {

	OnReceiver receptor = new OnReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filtro = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filtro.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receptor, filtro);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receptor);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
