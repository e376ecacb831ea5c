/*
 * Shows toasts with a fixed duration, posting each one to the main looper so showTst can be called
 * from any thread.
 */
package hz.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class TstUtil{
	Context ctx;
	int duration;
	Handler handler = new Handler(Looper.getMainLooper());

	public TstUtil(Context ctx,int duration){
		this.ctx = ctx;
		this.duration = duration;
	}

	public void showTst(final String msg){
		handler.post(new Runnable(){
			public void run(){
				Toast.makeText(ctx,msg,duration).show();
			}
		});
	}
}
