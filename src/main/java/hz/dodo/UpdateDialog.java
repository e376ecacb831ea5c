/*
 * Builds a dialog announcing a new version from a three-part message, with semicolons in the log
 * turned into line breaks. With type 1 the confirm button calls uv.reqApk. Any other type opens
 * the file at the message's path for installing. Cancelling, by the button or the back key, calls
 * uv.noWakeup with the type.
 */
package hz.dodo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class UpdateDialog extends Dialog implements View.OnClickListener{
	UpdateVersion uv;
	int type;
	String abspath;
	Button ok, cancel;

	public UpdateDialog(Context ctx, UpdateVersion uv, int theme, String title, String msg,
			int fw, int fh, int type, boolean isAuto){
		super(ctx, theme);
		this.uv = uv;
		this.type = type;
		// The limit of 3 keeps any further & inside the log part: "2.1&/sd/a.apk&fix;speed" gives
		// the path /sd/a.apk and a log shown on two lines.
		String[] strs = msg.split("&", 3);// v_name&abspath&log
		abspath = strs[1];
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(fw / 24, fw / 24, fw / 24, fw / 24);
		TextView tv = new TextView(ctx);
		tv.setText(title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PaintUtil.fontS_2);
		ll.addView(tv);
		tv = new TextView(ctx);
		tv.setText("新版本:" + strs[0] + "\n" + strs[2].replace(";", "\n"));
		ll.addView(tv);
		ok = new Button(ctx);
		ok.setText(type == 1 ? "立即升级" : "立即安装");
		ok.setOnClickListener(this);
		ll.addView(ok);
		cancel = new Button(ctx);
		cancel.setText("以后再说");
		cancel.setOnClickListener(this);
		ll.addView(cancel);
		setContentView(ll, new LinearLayout.LayoutParams(fw * 5 / 6, LinearLayout.LayoutParams.WRAP_CONTENT));
		setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface d){
				UpdateDialog.this.uv.noWakeup(UpdateDialog.this.type);
			}
		});
	}

	public void onClick(View v){
		if(v == cancel){
			// cancel() instead of dismiss() makes the cancel listener run, so noWakeup is called
			// for the button too.
			cancel();
			return;
		}
		dismiss();
		if(type == 1){
			uv.reqApk();
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(abspath)), "application/vnd.android.package-archive");
			// NEW_TASK lets the view intent start from the dialog's context even when that context
			// isn't an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}
}
