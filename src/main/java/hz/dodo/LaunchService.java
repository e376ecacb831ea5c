/*
 * Starts an UpdateVersion check from the extras of each start intent, and stops itself when a
 * "stopService" broadcast arrives. It can't be bound. START_NOT_STICKY keeps the system from
 * restarting it with a null intent after killing it. onDestroy unregisters both its own receiver
 * and the one UpdateVersion exposes.
 */
package hz.dodo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class LaunchService extends Service{
	UpdateVersion uv;
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		registerReceiver(receiver, new IntentFilter("stopService"));
	}

	@Override
	public int onStartCommand(Intent it, int flags, int startId){
		// Each start command replaces uv; missing int extras arrive as 0, booleans as false and
		// channel as null.
		uv = new UpdateVersion(this, it.getStringExtra("channel"), it.getIntExtra("fw", 0), it.getIntExtra("fh", 0),
				it.getBooleanExtra("isWifi", false), it.getBooleanExtra("isAuto", false), it.getIntExtra("icon", 0),
				it.getIntExtra("pb", 0), it.getIntExtra("progress_view", 0), it.getIntExtra("tv_name", 0),
				it.getIntExtra("tv_size", 0), it.getIntExtra("tv_precent", 0), it.getIntExtra("NormalDialogStyle", 0));
		uv.toCheckVersion();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy(){
		unregisterReceiver(receiver);
		// Covers the cases where uv's receiver was never registered, or uv was never set because
		// no start command arrived; the failure is only logged.
		try{
			unregisterReceiver(uv.receiver);
		}catch(Exception e){
			Logger.e("LaunchService onDestroy:" + e.toString());
		}
		super.onDestroy();
	}
}
