/*
 * Checks a remote server for a newer build of the running app, downloads the APK to external
 * storage, confirms it is signed like the installed app and then asks the user to install or
 * upgrade through an UpdateDialog. The first constructor registers the cancel receiver,
 * toCheckVersion schedules one request on a Timer, and RC_GET results come back through recGetRes,
 * which either parses the version reply or writes the APK. Decisions are posted as Messages to
 * handleMessage, which opens the dialog. The second constructor instead hands the same settings to
 * LaunchService as intent extras. Every finishing path broadcasts stopServiceIntent.
 */
package hz.dodo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both the RC_GET result callback and the Handler callback, so network replies and dialog
 * display both pass through this one instance and share its fields.
 */
public class UpdateVersion implements Handler.Callback, RC_GET.NetGetCallBack{
	final String table_name = "hzdodo_version_update";
	final String url_update = "http://update.example/update1.php";
	String pkgname;
	int fw,fh;
	Context ctx;
	/**
	 * These three tags are passed to RC_GET and come back as tag1, which tells recGetRes whether a
	 * reply is the version check or the APK body.
	 */
	final String t_update_version = "t_update_version";
	final String t_getapk = "t_getapk";
	final String t_updateing = "t_updateing";
	Timer timer;
	TimerTask updateTask;
	private UpdateDialog updateDialog;
	String sdpath,channel;
	boolean isWifi,isAuto;
	int icon;
	int pb,progress_view;
	int tv_name,tv_size,tv_precent;
	int NormalDialogStyle;
	Handler handler;
	FileUtil fileUtil;
	Intent stopServiceIntent,intent,infoIntent;
	/**
	 * Filled from the server reply in recGetRes and read later by handleMessage, noWakeup and the
	 * download branch.
	 */
	String code,v_code,log,url,v_name;//返回的数据
	String abspath;
	int isForce,curversion;
	NotificationUtil notifyUtil;
	/**
	 * Set to true at the start of write and cleared by the cancel_down receiver, so it is
	 * volatile.
	 */
	volatile boolean isContinue;
	String action = "";

	/**
	 * 初始化版本更新,注册取消下载的广播
	 */
	public UpdateVersion(
			Context ctx,String channel
			,int fw,int fh,boolean isWifi,boolean isAuto,int icon
			, int pb, int progress_view, int tv_name, int tv_size,
			int tv_precent, int NormalDialogStyle){
		// Any exception is only logged, so a partly built instance can still be used afterwards.
		try{
			Logger.i("初始化版本更新类");
			this.ctx = ctx;
			this.fw = fw;
			this.fh = fh;
			this.channel = channel;
			this.isWifi = isWifi;
			this.isAuto = isAuto;
			this.icon = icon;
			this.pb = pb;
			this.progress_view = progress_view;
			this.tv_name = tv_name;
			this.tv_size = tv_size;
			this.tv_precent = tv_precent;
			this.NormalDialogStyle = NormalDialogStyle;
			
			fileUtil = new FileUtil();
			stopServiceIntent = new Intent("stopService");
			infoIntent = new Intent("up_info");
			IntentFilter filter = new IntentFilter();
			filter.addAction("cancel_down");
			ctx.registerReceiver(receiver, filter);
			// Only a user-started check shows the wait page; automatic checks stay silent until a
			// dialog is needed.
			if(!isAuto){
				showWaitPage();
			}
		}catch(Exception e){
			Logger.e("UpdateVersion:"+e.toString());
		}
	}

	/**
	 * 启动更新服务,服务已在运行时直接返回
	 */
	public UpdateVersion(
			Context ctx,String channel,boolean isAuto
			,int fw,int fh,int icon
			, int pb, int progress_view, int tv_name, int tv_size,
			int tv_precent, int NormalDialogStyle){
		// No check runs here: all settings go to LaunchService as extras, and nothing happens if
		// that service is already running.
		try{
			this.ctx = ctx;
			if (PkgMng.isRunningService(ctx, "hz.dodo.LaunchService")) {

				Logger.d("更新版本正在进行中,返回");
			} else {
				infoIntent = new Intent(ctx, LaunchService.class);
				infoIntent.putExtra("fw", fw);
				infoIntent.putExtra("fh", fh);
				infoIntent.putExtra("channel", channel);
				infoIntent.putExtra("isAuto", isAuto);
				infoIntent.putExtra("icon", icon);
				infoIntent.putExtra("pb", pb);
				infoIntent.putExtra("progress_view", progress_view);
				infoIntent.putExtra("tv_name", tv_name);
				infoIntent.putExtra("tv_size", tv_size);
				infoIntent.putExtra("tv_precent", tv_precent);
				infoIntent.putExtra("NormalDialogStyle", NormalDialogStyle);
				// Codes from getNetStatus: 1 is Wi-Fi, 2 or 3 is mobile. At 0 (no network) isWifi
				// keeps its default of false.
				netType = getNetStatus(ctx);
				if(netType==1)
					isWifi = true;
				else if (netType>1)
					isWifi = false;
				infoIntent.putExtra("isWifi", isWifi);
				ctx.startService(infoIntent);
			}
		}catch(Exception e){
			Logger.e("UpdateVersion:"+e.toString());
		}
	}
	int netType;

	/**
	 * 开始检查版本
	 */
	public void toCheckVersion(){
		try{
			sdpath = SDCard.getSDCardRootPath(ctx);
			if(sdpath!=null){
				checkVersion(sdpath);
				// The handler is created right after scheduling, before the one-second timer delay
				// ends, so downloadSuccess and wakeup have a target when they post to it.
				handler = new Handler(this);
			}else{
				dismissWaitPage("检测失败", true);
				Logger.i("未取到sd卡");
				ctx.sendBroadcast(stopServiceIntent);
			}
		}catch(Exception e){
			Logger.e("toCheckVersion:"+e.toString());
		}
	}

	private void checkVersion(String sdpath) {
		try {
			pkgname = ctx.getPackageName();
			PackageManager manager = ctx.getPackageManager();
			curversion = manager.getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES).versionCode;
			infoIntent.putExtra("pkgname", pkgname);
			// Example: package "hz.dodo.app" at versionCode 12 gives sdpath +
			// "/dodo/apk/app_12.apk"; the name carries the installed version, not the new one.
			abspath = 
					sdpath + "/dodo/apk/"
					+pkgname.substring(pkgname.lastIndexOf(".")+1)+"_"+curversion+".apk";
		} catch (Exception e1) {
			Logger.e("获取当前版本号失败=" + e1.toString());
			dismissWaitPage("检测失败", true);
			ctx.sendBroadcast(stopServiceIntent);
			return;
		}

		// request a update url
		if(timer==null)timer = new Timer(true);
		updateTask = new TimerTask() {

			@Override
			public void run() {
				Logger.i("执行更新版本的操作");  
				new RC_GET(UpdateVersion.this, new StringBuilder(url_update).append("?v_code=").append(curversion).append("&pkg=").append(pkgname).append("&channel=").append(channel).toString(), t_update_version, abspath);
				Logger.i("保存进行中的变量为true");
				timer.cancel();
			}
		};
		timer.schedule(updateTask, 1000);
	}

	@Override
	public void recGetRes(InputStream is, int size, String tag1,
			String tag2) {
		try {

			// For the version check, an automatic run first broadcasts
			// "<package>auto_update_success" whatever the reply holds.
			if (t_update_version.equals(tag1)) {
					if(isAuto){
						intent = new Intent(ctx.getPackageName()+"auto_update_success");
						ctx.sendBroadcast(intent);
					}
						byte[] b = getByte(is);
						String updateRes = null;
						if(b!=null){
						updateRes =new String(b,"UTF-8").trim();
						// Drops a leading char 65279 if present, then removes all whitespace,
						// including any inside values such as the update log.
						if(((updateRes.charAt(0))==(char)65279))updateRes = updateRes.substring(1);
						updateRes = updateRes.replaceAll("\\s", "");
						}
						if (updateRes==null) {
							dismissWaitPage("检测失败", true);
							ctx.sendBroadcast(stopServiceIntent);
						} else if ("NA".equals(updateRes)) {
							Logger.d("不需要更新");
							dismissWaitPage("当前已是最新版本", true);
							ctx.sendBroadcast(stopServiceIntent);
						} else{
							// The reply is "key=value" pairs joined by "&"; keys match by prefix,
							// and a value keeps everything after its first "=". Example:
							// "v_code=13&isforce=0" sets v_code to "13" and isForce to 0.
							String[] strs = updateRes.split("&");
				//网络获取回来需要更新的新版本信息strs
							for(int i=0;i<strs.length;i++){
								//log,url,v_code,v_name,isForce
								if(strs[i].startsWith("updatelog"))log = strs[i].substring(strs[i].indexOf("=")+1);
								else if(strs[i].startsWith("url"))url = strs[i].substring(strs[i].indexOf("=")+1);
								else if(strs[i].startsWith("v_code"))v_code = strs[i].substring(strs[i].indexOf("=")+1);
								else if(strs[i].startsWith("v_name"))v_name = strs[i].substring(strs[i].indexOf("=")+1);
								else if(strs[i].startsWith("isforce"))isForce = Integer.parseInt(strs[i].substring(strs[i].indexOf("=")+1));
							}
							//获取网络版本号
							int netcode = -1;
							try{
								// A missing or non-numeric v_code throws here, which ends the
								// check as failed.
								netcode = Integer.valueOf(v_code);
								//判断是否检查过
								if (isAuto){
									code = fileUtil.read(sdpath + "/dodo/"
											+ pkgname);
									if (code != null) {
										code = code.trim();
									}
									// The file at sdpath/dodo/<package> holds a version the user
									// declined; if it equals the server version, automatic runs
									// stop quietly.
									if (code != null&&netcode==Integer.parseInt(code)) {
										Logger.d("此版本不自动升级");
										ctx.sendBroadcast(stopServiceIntent);
										return;
									}
								}
							}catch(Exception e1){
								Logger.e("网络取回来的版本号出错="+e1.toString());
								dismissWaitPage("检测失败", true);
								ctx.sendBroadcast(stopServiceIntent);
								return;
							}
							//判断网络版本是否大于当前版本
							if (curversion > -1&&netcode>-1&&netcode>curversion) {
								// 检查本地是否已经下载好
								int downloadcode;
								try{
								PackageInfo pkgInfo = ctx
										.getPackageManager()
										.getPackageArchiveInfo(abspath,
												PackageManager.GET_ACTIVITIES);
									downloadcode = pkgInfo.versionCode;
								}catch(Exception e){				
									downloadcode = -1;
									Logger.e("本地没有已下载的apk");
								}
								// An APK already at abspath with at least the server version and a
								// matching signature is offered for install without downloading
								// again.
								if(downloadcode>=netcode&&isSignedLikeThisApp(abspath)){
									downloadSuccess(v_name, abspath, log);
									ctx.sendBroadcast(stopServiceIntent);
									return;
								}
								// Automatic runs download on Wi-Fi without asking; otherwise, and
								// for every manual run, the user is asked first through wakeup.
								if(isAuto){
									if(isWifi){
										//再次判断是否检查过
										code = fileUtil.read(sdpath + "/dodo/"
												+ pkgname);
										if (code != null) {
											code = code.trim();
										}
										if (code != null&&netcode==Integer.parseInt(code)) {
											Logger.d("此版本不自动升级");
											ctx.sendBroadcast(stopServiceIntent);
											return;
										}
										// tag2 here is the tag that came back with the version
										// reply.
										new RC_GET(this, url, t_getapk,
												tag2);
										return;
									}else{
										wakeup(v_name, abspath, log);
										return;
									}
								}else{
									wakeup(v_name, abspath, log);
								}
								} else {
									dismissWaitPage("检测失败", true);
									ctx.sendBroadcast(stopServiceIntent);
								}
					}
				} else if (t_getapk.equals(tag1)) {
					//设置通知栏的内容
					notifyUtil = new NotificationUtil(ctx, 1, log.split(";")[0]
		                    , null, abspath,icon,pb,progress_view,tv_name);
					// write returns 0 when the file is complete and renamed, 1 on failure and 2
					// when cancelled.
					if(write(is,size,abspath)==0){
						if(isSignedLikeThisApp(abspath)){
							downloadSuccess(v_name, abspath, log);
						}else{
							Logger.d("下载的apk签名不一致");
							// A finished download with a different signature is deleted and shown
							// as failed in the notification.
							new File(abspath).delete();
							notifyUtil.setProgress(-1, tv_size, pb, tv_precent);
						}
					}else if(isContinue){
			        	Logger.d("下载失败");
			        	//设置失败提示
						notifyUtil.setProgress(-1, tv_size, pb, tv_precent);
			        }
					Logger.i("下载完成,退出");
					ctx.sendBroadcast(stopServiceIntent);
				} 

		} catch (Exception e) {
			Logger.e("网络数据返回解析出错=" + e.toString());
			dismissWaitPage("检测失败", true);
			ctx.sendBroadcast(stopServiceIntent);
		}

	}

	@Override
	public void recGetErr(String code, String tag1, String tag2) {
		// Every network error, whether from the check or the download, ends the same way: failure
		// notice and service stop.
		Logger.i("下载出错,退出,"+code);
		dismissWaitPage("检测失败", true);
		ctx.sendBroadcast(stopServiceIntent);
	}

	/**
	 * Returns null if reading fails, dropping any bytes already read; recGetRes treats null as a
	 * failed check.
	 */
	private byte[] getByte(InputStream is) {
		byte[] res = null;
		int len;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] tmpbuffer = new byte[5*1024];

			while ((len = is.read(tmpbuffer)) != -1) {
				baos.write(tmpbuffer, 0, len);
			}

			res = baos.toByteArray();

		} catch (Exception e) {

			System.out.println("net work get byte[] error: " + e.toString());
		}

		return res;
	}

	/**
	 * Returns true only if the archive's package name equals this app's and its signature array
	 * equals the installed one's; any missing data or exception returns false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| own == null || own.signatures == null) {
				return false;
			}
			return pkgname.equals(archive.packageName)
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			Logger.e("isSignedLikeThisApp:" + e.toString());
			return false;
		}
	}

	private void downloadSuccess(String v_name, String abspath, String log) {
		Message msg = new Message();
		msg.what = 0;
		// The dialog receives name, path and log as one "&"-joined string; what 0 selects the
		// install dialog.
		msg.obj = v_name + "&" + abspath + "&" + log;
		handler.sendMessage(msg);
	}

	private void wakeup(String v_name, String abspath, String log) {
		Message msg = new Message();
		msg.what = 1;
		// what 1 selects the upgrade prompt, used before anything is downloaded.
		msg.obj = v_name + "&" + abspath + "&" + log;
		handler.sendMessage(msg);
	}


	void reqApk(){
		// Tagged t_getapk, so the reply goes through the download branch of recGetRes.
		new RC_GET(this, url, t_getapk, "apk");
	}


	void noWakeup(int dialogType) {
		try{
		// Declining a forced update broadcasts type 4 on infoIntent; declining an automatic one
		// stores v_code in the skip file so later automatic checks stop at the same version.
		if(isForce == 1){//强制升级的选择取消,直接退出
			infoIntent.putExtra("type", 4);
			ctx.sendBroadcast(infoIntent);
			Logger.d("退出客户端");
		}else if(isAuto){//当前版本类自动升级再次选择取消等于不再提示本次升级
			fileUtil.write(v_code, sdpath + "/dodo/"
					+ pkgname);
			Logger.d("该版本不再提示升级");
		}else Logger.d("取消操作");
		ctx.sendBroadcast(stopServiceIntent);
		}catch(Exception e){
			Logger.e("noWakeup:"+e.toString());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try{
			// The wait page is dismissed with no message before any dialog decision is made.
			dismissWaitPage(null, true);
		switch (msg.what) {
			case 0:
				code = fileUtil.read(sdpath + "/dodo/"
						+ pkgname);
				if (code != null) {
					code = code.trim();
				}
				// The skip file is read again here because the user may have declined this version
				// since the check began; only automatic runs honour it.
				if(v_code.equals(code)&&code != null&&isAuto){
					infoIntent.putExtra("type", 0);
					ctx.sendBroadcast(infoIntent);
					Logger.d("此版本不更新");
					ctx.sendBroadcast(stopServiceIntent);
				}else{
				updateDialog = new UpdateDialog(ctx,UpdateVersion.this,NormalDialogStyle,
						"安装提示", (String) msg.obj,
						fw,fh,0,isAuto);
				// TYPE_SYSTEM_ALERT lets the dialog open over other apps from a non-activity
				// context such as a service.
				updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				updateDialog.show();
				}
				break;

			case 1:
				code = fileUtil.read(sdpath + "/dodo/"
						+ pkgname);
				if (code != null) {
					code = code.trim();
				}
				if(v_code.equals(code)&&code != null&&isAuto){
					infoIntent.putExtra("type", 0);
					ctx.sendBroadcast(infoIntent);
					Logger.d("此版本不更新");
					ctx.sendBroadcast(stopServiceIntent);
				}else{
				updateDialog = new UpdateDialog(ctx,UpdateVersion.this,NormalDialogStyle,
						"升级提示", (String) msg.obj,
						fw,fh,1,isAuto);
				updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				updateDialog.show();
				}
				break;
		}
		}catch(Exception e){
			Logger.e("upv handleMessage:"+e.toString());
		}
		
		return true;
	}

	/**
	 * Writes the stream to path + ".hdd" and only renames it to path once the length matches, so a
	 * partial file never appears under the real name.
	 */
	public int write(InputStream inStream,int total,String path) {
        FileOutputStream fos = null;
        isContinue = true;
        try {
            Logger.i("写文件路径:"+path);
            File file_dir = new File(path.substring(0,
                    path.lastIndexOf("/")));
            if (!file_dir.exists()) {
                file_dir.mkdirs();
            }
            File file = new File(path+".hdd");
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                fos = new FileOutputStream(file, true);
                int curBufSize = 0;
                int size = total;
                byte[] tmpbuffer = new byte[5 * 1024];// 5k
                int len = 0;// 读取长度
                int complete = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((len = inStream.read(tmpbuffer)) != -1) {
                	if(isContinue){
                    baos.write(tmpbuffer, 0, len);
                    curBufSize = curBufSize + len;
                    complete = complete + len;
                    // Data is written to disk in chunks of about 64 KB, and progress is updated
                    // only then. Example: total 1,000,000, after thirteen 5,120-byte reads
                    // complete is 66,560, giving 6 percent.
                    if (curBufSize >= (64 * 1024)) {
                        fos.write(baos.toByteArray());
                        baos.reset();
                        curBufSize = 0;
                        if(size>0&&isContinue){
                        	notifyUtil.setProgress((int)(((float)complete/size)*100), tv_size, pb, tv_precent);
                        }
                    }
                	}else {
                		// Cancelling returns 2 without renaming, leaving the partial .hdd file
                		// behind.
                		return 2;
					}
                }
                try {
					fos.write(baos.toByteArray());
				} catch (Exception e1) {
					Logger.e("最后一部分不用写="+e1.toString());
				}
				// A negative total means the length is unknown, so any length is accepted.
				if (total < 0 || total == file.length()) {
                    File file_real = new File(path);
                    if (file_real.exists()) {
                    	file_real.delete();
                    }
                        if (file.renameTo(file_real)) {
                        	notifyUtil.setProgress(100, tv_size, pb, tv_precent);
                            return 0;
                        } else
                            return 1;
                } else
                    return 1;
            } else
                return 1;
        } catch (Exception e) {
            Logger.e
                    ("FileUtil write(filefis...) error: " + e.toString());
            return 1;
        }finally{
        	if(fos!=null)try {
        		fos.flush();
				fos.close();
			} catch (Exception e2) {
				Logger.e("write(fos)="+e2.toString());
			}
        }

    }

    /**
     * Returns 1 for Wi-Fi, 2 for EDGE mobile data, 3 for any other mobile data and 0 when no
     * network is connected or the type is something else.
     */
    public int getNetStatus(Context ctx){
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		
		if (activeNetInfo != null && activeNetInfo.isAvailable()&&activeNetInfo.isConnected()) {
			if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				if(activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EDGE) {
					return 2;//识别2G
				}else {
					return 3;//识别3G及以上
				}
				
			} 
			else if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;//识别wifi
			}

		}
		return 0;//无网
	}
  	
  	public void showWaitPage(){
		try{
			Intent intent = new Intent("com.lantatix.show");
			intent.putExtra("pkgname", ctx.getPackageName());
			ctx.sendBroadcast(intent);
		}catch(Exception e){
			Logger.e("showWaitPage"+e.toString());
		}
	}
  	
  	/**
  	 * The broadcast carries isAuto so the receiver can tell automatic checks from manual ones;
  	 * info may be null.
  	 */
  	public void dismissWaitPage(String info,boolean isDismiss){
		try{
			Intent intent = new Intent("com.lantatix.dismiss");
			intent.putExtra("pkgname", ctx.getPackageName());
			intent.putExtra("isAuto", isAuto);
			intent.putExtra("isDismiss", isDismiss);
			intent.putExtra("info", info);
			ctx.sendBroadcast(intent);
		}catch(Exception e){
			Logger.e("dismissWaitPage"+e.toString());
		}
	}
  	
  	// 收到取消下载的广播时停止写入
  	public BroadcastReceiver receiver = new BroadcastReceiver() {  

  		  @Override  
  		  public void onReceive(Context con, Intent intent) {
  			if(intent!=null){
  		   try{
  		  action = intent.getAction();
  		  if("cancel_down".equals(action)){
  			// The write loop reads this flag on each chunk, so cancelling takes effect at the next
  			// read.
  			isContinue = false;
  			Logger.d("取消下载");
  		  }
  		}catch(Exception e){
  			Logger.d("UpdateVersion onReceive :"+e.toString());
  		}
  			}
  		}
  		
  	};

}
