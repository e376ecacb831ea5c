/*
 * Posts an ongoing notification under id at construction, using a custom RemoteViews layout with a
 * title and a progress bar. setProgress updates the same notification in place. A negative value
 * means failure, below 100 shows progress, and 100 or more turns the tap action into an install
 * intent for apkPath. The caller supplies the layout's view ids.
 */
package hz.dodo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.File;

public class NotificationUtil{
	Context ctx;
	int id;
	String apkPath;
	PendingIntent pi;
	NotificationManager nm;
	RemoteViews rv;
	Notification.Builder builder;

	public NotificationUtil(Context ctx, int id, String title, PendingIntent pi, String apkPath,
			int icon, int pbId, int layoutId, int nameId){
		this.ctx = ctx;
		this.id = id;
		this.pi = pi;
		this.apkPath = apkPath;
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		rv = new RemoteViews(ctx.getPackageName(), layoutId);
		rv.setTextViewText(nameId, title);
		rv.setProgressBar(pbId, 100, 0, false);
		builder = new Notification.Builder(ctx).setSmallIcon(icon).setContentTitle(title)
				.setContent(rv).setContentIntent(pi).setOngoing(true);
		nm.notify(id, builder.build());
	}

	public void setProgress(int percent, int sizeId, int pbId, int percentId){
		// A negative percent leaves the bar where it was, shows 下载失败 and makes the notification
		// dismissible, keeping the original tap intent.
		if(percent < 0){
			rv.setTextViewText(sizeId, "下载失败");
			builder.setContentIntent(pi).setOngoing(false);
		}else{
			rv.setProgressBar(pbId, 100, percent, false);
			rv.setTextViewText(percentId, percent + "%");
			if(percent < 100){
				rv.setTextViewText(sizeId, "正在下载");
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
				rv.setTextViewText(sizeId, "下载完成,点击安装");
				// From 100 on, tapping starts ACTION_VIEW on the downloaded file as an installable
				// package, and the notification can be swiped away.
				builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE)).setOngoing(false);
			}
		}
		nm.notify(id, builder.build());
	}
}
