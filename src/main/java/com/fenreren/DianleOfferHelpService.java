/*
 * Runs an offer queue for promoted apps: broadcasts add tasks to a download queue or an
 * open-tracking list, and a one-second timer moves them along. Pending tasks are downloaded one at
 * a time to a folder under the storage path, handed to the activity for install, then launched
 * once installed and moved to the open list. When an app on the open list has been in the
 * foreground long enough, points are awarded or an opened report is sent. The three lists are
 * saved after each change so they survive a restart, and onDestroy starts the service again with
 * the last start intent.
 */
package com.fenreren;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DianleOfferHelpService extends Service {
	private LinkedList<AppTask> downedApps = new LinkedList<AppTask>();
	private LinkedList<AppTask> downingApps = new LinkedList<AppTask>();
	private BroadcastReceiver receiver;
	private boolean receiverRegistered;
	private Timer timer;
	private LinkedList<AppTask> openApps = new LinkedList<AppTask>();
	Intent lastIntent;

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on every startService call, so it keeps the latest intent and registers the receiver
	 * only the first time.
	 */
	public final void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// DebugState appends each marker once, in order: stage 0 in onCreate, stage 1 here, stage
		// 2 on the first award.
		if (DebugState.stage == 1) {
			DebugState.trace += "onStart";
			DebugState.stage++;
		}
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("android.intent.action.add_downloading_app");
		intentFilter.addAction("android.intent.action.stop_downloading_app");
		intentFilter.addAction("android.intent.action.add_open_app");
		// Only senders that hold the app's signature permission reach the receiver, which is
		// registered on the first start alone.
		if (!receiverRegistered) {
			registerReceiver(receiver, intentFilter, getPackageName() + ".permission.OFFER", null);
			receiverRegistered = true;
		}
		// onDestroy uses this intent to start the service again.
		lastIntent=intent;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The timer is created in onCreate, so it exists whenever the service is destroyed.
		timer.cancel();
		unregisterReceiver(receiver);
		if (lastIntent != null) {
            startService(lastIntent);

        }

	}

	@Override
	public final void onCreate() {
		super.onCreate();
		if (DebugState.stage == 0) {
			DebugState.trace += "onCreate";
			DebugState.stage++;
		}
		// The lists are loaded before the timer starts, so its first tick already sees the saved
		// tasks.
		loadTaskLists();
		startPollingTimer();
		// All three actions carry an "app" string or a title; a task string is parsed by
		// AppTask.fromString before it is queued.
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (action
						.equals("android.intent.action.add_downloading_app")) {
					final String appStr = intent.getStringExtra("app");
					if (appStr != null)
					{
						
						addDownloadApp(AppTask.fromString(appStr));
					}
				} else if (action.equals("android.intent.action.stop_downloading_app")) {
					final String title = intent.getStringExtra("title");
					// -1 marks a missing id, and stopDownloadingApp then leaves system
					// notifications alone.
					int notificationId=intent.getIntExtra("mId", -1);
					stopDownloadingApp(title,notificationId);
				}else if(action.equals("android.intent.action.add_open_app"))
				{
					final String appStr = intent.getStringExtra("app");
					if (appStr != null)
					{
						addOpenApp(AppTask.fromString(appStr));
					}
				}
			}
		};
	}

	// The receiver (main thread), the polling timer and the download thread share the task lists:
	// each works on them holding the service's lock.
	synchronized void saveTaskLists() {
		String openStr = TaskStore.serialize(openApps);
		TaskStore.save(this, "openAppTaskList", openStr);

		String downingStr = TaskStore.serialize(downingApps);
		TaskStore.save(this, "downingAppTaskList", downingStr);

		String downedStr = TaskStore.serialize(downedApps);
		TaskStore.save(this, "downedAppList", downedStr);
	}

	/**
	 * Notifiers are rebuilt for each pending task because the timer and the download thread call
	 * app.notifier, and a restored task has none until this step.
	 */
	void loadTaskLists() {
		openApps = TaskStore.loadList(this, "openAppTaskList");
		downingApps = TaskStore.loadList(this, "downingAppTaskList");
		for (AppTask app : downingApps) {
			app.notifier = new DownloadNotifier(this, app.getDownloadUrl(), app.getTitle());
			app.notifier.prepare(app.getNotifyData());
		}
		downedApps = TaskStore.loadList(this, "downedAppList");
	}

	/**
	 * Tasks count as the same when their package names match, so a second task for one package is
	 * treated as a duplicate.
	 */
	boolean containsApp(LinkedList<AppTask> appList, AppTask newApp) {
		boolean contains = false;
		for (AppTask app : appList) {
			if (app.getPackageName().equals(newApp.getPackageName())) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	synchronized void addOpenApp(AppTask appTask) {
		if (!containsApp(openApps, appTask)) {
			openApps.add(appTask);
			saveTaskLists();
			DownloadReporter.reportAdded(appTask.getPackageName());
		}
	}

	/**
	 * Only the first task with a matching title is affected, and it stays in the pending list; its
	 * notifier is cancelled, plus the notification whose id was passed, if one was.
	 */
	synchronized void stopDownloadingApp(String title,int notificationId){
		
		
		for (int i = 0; i < downingApps.size(); i++) {
			
			AppTask app = downingApps.get(i);
			if (!app.getTitle().equals(title))
				continue;
				app.notifier.cancel();
				if(notificationId>=0)
				{
					NotificationManager notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel(notificationId);
				}
				break;
			
		}
		
	}
	
	/**
	 * Only the pending list is checked for duplicates. A new task gets its notifier before it is
	 * queued, so the download thread can use it.
	 */
	synchronized void addDownloadApp(AppTask app) {
		try{
		if (containsApp(downingApps, app)) {

			Toast.makeText(this, app.getTitle() + " 已加入下载任务中或已下载完成！", 3000).show();
		} else {
			Toast.makeText(this, app.getTitle() + "已加入下载队列...请稍候...", 3000)
					.show();
			DownloadReporter.reportAdded(app.getPackageName());
			app.notifier = new DownloadNotifier(this, app.getDownloadUrl(), app.getTitle());
			app.notifier.prepare(app.getNotifyData());
			downingApps.add(app);
			saveTaskLists();
		}
		}catch(Exception ex)
		{
			Log.e("exception", ex.toString());
		}

	}

	private void startPollingTimer()
	{
			timer=new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					synchronized (DianleOfferHelpService.this) {
						// startNextDownload returns at once while a download is running, so
						// calling it every second starts at most one thread at a time.
						if (downingApps.isEmpty() == false) startNextDownload();
						if (downedApps.isEmpty() == false) {
							try {
								// At most one installed app is promoted per tick; the break ends
								// the loop right after the removal.
								for (AppTask app : downedApps) {
									if (tryLaunchDownloaded(app)) {
										openApps.add(app);
										downedApps.remove(app);
										saveTaskLists();
										break;
									}
								}
							} catch (Exception e) {
							}
						}
						ActivityManager am=(ActivityManager) getSystemService(ACTIVITY_SERVICE);
						// The package of the top running task decides which tracked app, if any,
						// earns a foreground second.
						ActivityManager.RunningTaskInfo rti=am.getRunningTasks(1).get(0);
						ComponentName cn=rti.topActivity;
						String name=cn.getPackageName();
						if ((openApps.isEmpty()) == false) {
							for (int i=0;i<openApps.size();i++) {
								AppTask app=openApps.get(i);
								if (app.getPackageName().equals(name))
								{
									// counts the seconds the app stays in the foreground
									if (app.openTicks++ >= app.getRequiredOpenTime()) {
										// Status 0 means not yet awarded, and a successful award
										// sets it to 1; a task loaded with status 1 only sends the
										// opened report.
										if (app.status == 0) {
											recordPoint(app,DianleOfferHelpService.this);
										} else if (app.status == 1) {
											DownloadReporter.reportOpened(app.getPackageName());
										}
										// a first failed award stays for one more try
										if (app.status != 0)
											openApps.remove(i);
										saveTaskLists();
									}
									break;
								}
							}
						}
					}
				}
			}, 0,1000);
	}
	/**
	 * Returns true once the package is installed, even when it has no launcher activity and so
	 * nothing is started; false keeps it in the installed-waiting list for the next tick.
	 */
	private boolean tryLaunchDownloaded(AppTask downedApp) {
		PackageManager pm = getPackageManager();
		Intent intent = pm
				.getLaunchIntentForPackage(downedApp.getPackageName());
		if (intent == null) {
			boolean installed = false;
			List<ApplicationInfo> packages = pm
					.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.equalsIgnoreCase(downedApp.getPackageName())) {
					installed = true;
					break;
				}
			}
			if (!installed)
				return false;
		} else {
			startActivity(intent);
		}
		// After 400 ms a shortcut may be added, when the task's flag is "true" and the
		// install-shortcut permission is granted, and the download notification for this package
		// is removed.
		new Timer().schedule(new TimerTask() {
			
			  @Override  
			  public void run() { 
					try {

						if (pm.checkPermission(
								"com.android.launcher.permission.INSTALL_SHORTCUT",
								getPackageName()) == PackageManager.PERMISSION_GRANTED) {
							if (downedApp.getShortcutFlag()
									.equals("true"))
								createShortcut(
										DianleOfferHelpService.this,
										downedApp.getPackageName());
							}
					} catch (Exception e) {
					}
					Integer notificationId = DownloadNotifier.getNotificationIds().get(downedApp.getPackageName());
					if (notificationId != null) {
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancel(notificationId.intValue());
					} 
			  }
			  },400);

		return true;
	}

	@SuppressWarnings("deprecation")
	static final boolean createShortcut(Context context, String packageName) {
		String title = "unknown";
		String mainAct = null;
		int iconIdentifier = 0;

		PackageManager pm = context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 1);

		for (int i = 0; i < resolveInfos.size(); i++) {
			ResolveInfo ri = resolveInfos.get(i);
			if (ri.activityInfo.packageName.equals(packageName)) {
				title = ri.loadLabel(pm).toString();
				mainAct = ri.activityInfo.name;
				iconIdentifier = ri.activityInfo.applicationInfo.icon;
				break;
			}
		}
		if (mainAct == null)
			return false;
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		ComponentName comp = new ComponentName(packageName, mainAct);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).setComponent(comp));

		Context apkCtx = null;
		// The icon id belongs to the target package, so its resources need that package's context;
		// if that context cannot be made, the shortcut is sent without an icon.
		if (context.getPackageName().equals(packageName)) {
			apkCtx = context;
		} else {
			try {
				apkCtx = context.createPackageContext(packageName,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (apkCtx != null) {
			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
					.fromContext(apkCtx, iconIdentifier);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
		}
		context.sendBroadcast(shortcut);
		return true;
	}

	private void recordPoint(AppTask app,Context context) {
		if (DebugState.stage == 2) {
			DebugState.trace += "ap";
			DebugState.stage++;
		}
		// Without a storage path nothing changes and status stays 0, so the timer tries again on
		// the next tick.
		if (StorageHelper.getStoragePath() != null) {
			PointManager pointManager = PointManager.getInstance(this);
			if (pointManager.addPoint(app)) {
				app.status = 1;
				TaskStore.save(context, "is_add_point_just_now",
						"true");
			} else {
				// The first failure leaves status 0, so the task is tried again; a second failure
				// sets status 3, and the task is then dropped.
				app.failCount++;
				if (app.failCount > 1)
					app.status = 3;
			}
		}
	}

	/**
	 * True from the moment a download is chosen until its thread finishes, so only one task is
	 * downloaded at a time.
	 */
	private volatile boolean downloading;

	final synchronized void startNextDownload() {
		if (downingApps.isEmpty() || downloading)
			return;
		String path = StorageHelper.getStoragePath();
		File downloadFolder = new File(path + "/download");
		if (!downloadFolder.exists() && !downloadFolder.mkdirs())
			return;
		downloading = true;
		AppTask app = downingApps.get(0);
		File destFile = new File(path + "/download", app.getPackageName()
				+ ".apk");
		long time = System.currentTimeMillis();
		// An APK already on disk that passes validation is installed without downloading it again.
		if (destFile.exists()
				&& TaskStore.isValidApk(this, destFile.getPath())) {
			DianleOfferActivity.getInstance().installApk(destFile, app);
			downedApps.add(app);
			downingApps.remove(0);
			saveTaskLists();
			downloading = false;
		} else {
			// The thread clears the downloading flag and removes the head task when it ends.
			new DownloadThread(app).start();
		}

	}

	/**
	 * Downloads the head task through its notifier and installs the APK if the file checks out.
	 * Whether it succeeds or fails, the head of the pending list is removed afterwards.
	 */
	final class DownloadThread extends Thread {
		AppTask app;

		public DownloadThread(AppTask app) {
			super();
			this.app = app;
		}

		public void run() {
			try {
				String sdcardPath = StorageHelper.getStoragePath();
				DownloadNotifier notifier = app.notifier;
				notifier.startTime = System.currentTimeMillis();

				boolean isDownSuccess = notifier.download(app.getPackageName() + ".apk",
						app.getTitle());
				if (isDownSuccess) {
					AdTracker.getInstance(DianleOfferHelpService.this).trackDownload(
							app.getAdId());
					File destFile = new File(sdcardPath + "/"
							+ "download", app.getPackageName()
							+ ".apk");
					if (destFile.exists()
							&& TaskStore.isValidApk(DianleOfferHelpService.this,
									destFile.getPath())) {
						DianleOfferActivity.getInstance().installApk(destFile,
								app);
						synchronized (DianleOfferHelpService.this) {
							downedApps.add(app);
						}
					}
				}
			} catch (Exception ex) {
				// the task is dropped from the queue in the finally block
				Log.e("exception", ex.toString());
			} finally {
				synchronized (DianleOfferHelpService.this) {
					// New tasks are only appended at the tail, so index 0 is still the task this
					// thread was started for.
					downingApps.remove(0);
					downloading = false;
					saveTaskLists();
				}
			}
		}
	}


}
