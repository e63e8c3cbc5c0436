/*
 * Runs the offer-wall helper service under Robolectric and feeds it the broadcasts the offer wall
 * sends. The tests check what the service saves in the dianle_tasks preferences, the toasts and
 * notifications it shows, and the activities it starts. Each test begins with external storage
 * mounted, a launcher in the foreground, and an HTTP server on a loopback port that serves
 * resources.apk either at once or slowly in chunks. Broadcasts are delivered by idling the main
 * looper. Work on the service's own threads is observed by polling the saved lists with await.
 */
package com.fenreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The service as Android runs it, fed the offer wall's broadcasts; downloads come from loopback. */
@RunWith(RobolectricTestRunner.class)
public class DianleOfferHelpServiceTest {
	private static final String PKG = "com.example.offer";
	private final Application app = RuntimeEnvironment.getApplication();
	private final Intent start = new Intent(app, DianleOfferHelpService.class);
	/**
	 * Counted down once the slow download's response has begun, so a test can stop that download
	 * partway through.
	 */
	private final CountDownLatch slowStarted = new CountDownLatch(1);
	private HttpServer server;
	private DianleOfferActivity offerWall;

	@Before
	public void host() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		foreground("com.android.launcher");
		// resources.apk from the build is a real package archive, so the package manager can read
		// the file once it is downloaded.
		byte[] apk = Files.readAllBytes(Paths.get("target/resources.apk"));
		// Port 0 lets the system pick a free port; offer reads the port back when it builds each
		// URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/offer.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		// Sends 4096-byte chunks 30 ms apart so the transfer lasts long enough for a stop
		// broadcast to arrive midway; the exception raised when the client closes the connection
		// is swallowed.
		server.createContext("/slow.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			slowStarted.countDown();
			try (OutputStream out = exchange.getResponseBody()) {
				for (int off = 0; off < apk.length; off += 4096) {
					out.write(apk, off, Math.min(4096, apk.length - off));
					out.flush();
					Thread.sleep(30);
				}
			} catch (Exception closedByClient) {
			}
		});
		server.start();
		// The tests read the installer intent from this activity's started activities.
		offerWall = Robolectric.buildActivity(DianleOfferActivity.class).setup().get();
	}

	@After
	public void stop() {
		// Stops the server at once, without waiting for open exchanges.
		server.stop(0);
		// With no running task the service's polling timer ends.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
	}

	/**
	 * Makes packageName's Main activity the top of the only running task; the tests use this to
	 * put an app in the foreground.
	 */
	private void foreground(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private ServiceController<DianleOfferHelpService> startService() {
		// Creates the service and delivers one start command with start id 1.
		return Robolectric.buildService(DianleOfferHelpService.class, start).create().startCommand(0, 1);
	}

	/**
	 * Builds offer JSON with a requiredOpenTime of 1 second and the given status, downloading from
	 * path on the loopback server; one test passes status 1 to check that no award is recorded.
	 */
	private String offer(String packageName, String path, int status) {
		return "{\"packageName\":\"" + packageName + "\",\"title\":\"" + packageName + "\",\"downloadUrl\":\"http://127.0.0.1:"
				+ server.getAddress().getPort() + path + "\",\"notifyData\":\"download\",\"requiredOpenTime\":1,"
				+ "\"shortcutFlag\":\"false\",\"adId\":\"7\",\"status\":" + status + "}";
	}

	/**
	 * Idling the main looper delivers the broadcast to the service's receiver before this call
	 * returns.
	 */
	private void send(String action, String app) {
		this.app.sendBroadcast(new Intent(action).putExtra("app", app));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the list afresh from preferences on each call, so await sees writes made by the
	 * service's threads.
	 */
	private List<String> saved(String list) {
		List<String> names = new ArrayList<String>();
		for (AppTask task : TaskStore.loadList(app, list))
			names.add(task.getPackageName());
		return names;
	}

	/**
	 * Polls up to 150 times, 100 ms apart (about 15 s), then asserts, so a timeout fails with the
	 * condition still false.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Shared setup for tests that need the offer already downloaded: starts the service, adds the
	 * offer, checks the queued toast and waits until the offer is in downedAppList.
	 */
	private void downloadOffer() throws InterruptedException {
		startService();
		send("android.intent.action.add_downloading_app", offer(PKG, "/offer.apk", 0));
		assertEquals(PKG + "已加入下载队列...请稍候...", ShadowToast.getTextOfLatestToast());
		await(() -> saved("downedAppList").contains(PKG));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void addedAppIsDownloadedOnceAndHandedToTheInstaller() throws Exception {
		startService();
		String offer = offer(PKG, "/offer.apk", 0);
		send("android.intent.action.add_downloading_app", offer);
		// The same offer sent twice is refused with the already-queued toast, and only one
		// installer intent may start.
		send("android.intent.action.add_downloading_app", offer);
		assertEquals(PKG + " 已加入下载任务中或已下载完成！", ShadowToast.getTextOfLatestToast());
		// Finished means the offer is saved in downedAppList and the downloading list is empty.
		await(() -> saved("downedAppList").contains(PKG) && saved("downingAppTaskList").isEmpty());
		Intent install = shadowOf(offerWall).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file is named after the package, with .apk added, in the download folder under
		// external storage.
		assertEquals(Environment.getExternalStorageDirectory() + "/download/" + PKG + ".apk", install.getData().getPath());
		assertNull(shadowOf(offerWall).getNextStartedActivity());
	}

	@Test
	public void installedAppIsLaunchedAndItsNotificationCleared() throws Exception {
		downloadOffer();
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PKG;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Registering a launcher activity for the installed package gives the service a main
		// activity to start.
		ComponentName main = new ComponentName(PKG, PKG + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

		// The lists are saved one after another: wait for both.
		await(() -> saved("openAppTaskList").contains(PKG) && saved("downedAppList").isEmpty());
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		// The download notification must be gone once the installed app has been launched.
		await(() -> notifications().getActiveNotifications().length == 0);
	}

	@Test
	public void appKeptInTheForegroundEarnsItsPointsOnce() throws Exception {
		startService();
		// The task is saved at once, because send idles the looper before the assertion runs.
		send("android.intent.action.add_open_app", offer(PKG, "/offer.apk", 0));
		assertEquals(Collections.singletonList(PKG), saved("openAppTaskList"));
		foreground(PKG);
		await(() -> saved("openAppTaskList").isEmpty());
		// The award is recorded as the string "true" under is_add_point_just_now.
		assertEquals("true", app.getSharedPreferences("dianle_tasks", 0).getString("is_add_point_just_now", null));

		// A second award fails: the task stays for one more try before it ends.
		send("android.intent.action.add_open_app", offer(PKG, "/offer.apk", 0));
		// After the first failure the task is saved back with failCount 1, and a later poll
		// removes it.
		await(() -> {
			List<AppTask> tasks = TaskStore.loadList(app, "openAppTaskList");
			return tasks.size() == 1 && tasks.get(0).failCount == 1;
		});
		await(() -> saved("openAppTaskList").isEmpty());
	}

	@Test
	public void downloadStartsOnceTheFolderCanBeMade() throws Exception {
		// A file where the storage folder should be: no download folder can be made in it.
		File storage = Environment.getExternalStorageDirectory();
		storage.delete();
		assertTrue(storage.createNewFile());
		startService();
		send("android.intent.action.add_downloading_app", offer(PKG, "/offer.apk", 0));
		// The download must not be given up during these two seconds; once the file is deleted,
		// the offer must still be downloaded.
		Thread.sleep(2000);
		assertTrue(storage.delete());
		await(() -> saved("downedAppList").contains(PKG));
	}

	@Test
	public void appAlreadyAwardedIsReportedOpenedInstead() throws Exception {
		startService();
		send("android.intent.action.add_open_app", offer(PKG, "/offer.apk", 1));
		foreground(PKG);
		await(() -> saved("openAppTaskList").isEmpty());
		// With status 1 the task ends without the award flag ever being written.
		assertFalse(app.getSharedPreferences("dianle_tasks", 0).contains("is_add_point_just_now"));
	}

	@Test
	public void stoppedDownloadEndsWithItsNotification() throws Exception {
		startService();
		send("android.intent.action.add_downloading_app", offer("com.example.slow", "/slow.apk", 0));
		assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
		// The slow download's notification is the only active one, and its id is sent as mId in
		// the stop broadcast.
		int id = notifications().getActiveNotifications()[0].getId();
		app.sendBroadcast(new Intent("android.intent.action.stop_downloading_app")
				.putExtra("title", "com.example.slow").putExtra("mId", id));
		shadowOf(Looper.getMainLooper()).idle();
		// The stopped task leaves the downloading list without reaching downedAppList; its
		// notification is gone and no installer starts.
		await(() -> saved("downingAppTaskList").isEmpty());
		assertTrue(saved("downedAppList").isEmpty());
		assertEquals(0, notifications().getActiveNotifications().length);
		assertNull(shadowOf(offerWall).getNextStartedActivity());
	}

	@Test
	public void destroyedServiceStopsPolling() throws Exception {
		ServiceController<DianleOfferHelpService> service = startService();
		send("android.intent.action.add_open_app", offer(PKG, "/offer.apk", 0));
		// After destroy, neither the foreground change nor the 2.5 s wait may let a poll remove
		// the task.
		service.destroy();
		foreground(PKG);
		Thread.sleep(2500);
		assertEquals(Collections.singletonList(PKG), saved("openAppTaskList"));
	}

	@Test
	public void taskListsSurviveARestartAndDestroyStartsItAgain() {
		ServiceController<DianleOfferHelpService> service = startService();
		send("android.intent.action.add_open_app", offer(PKG, "/offer.apk", 0));
		service.destroy();
		// Destroying the service starts it again, which shows up in the application's started
		// services.
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(start.getComponent(), restart.getComponent());

		// A new instance with start id 2 reloads the saved list, so the second offer is appended
		// after the first.
		Robolectric.buildService(DianleOfferHelpService.class, restart).create().startCommand(0, 2);
		send("android.intent.action.add_open_app", offer("com.example.other", "/offer.apk", 0));
		assertEquals(java.util.Arrays.asList(PKG, "com.example.other"), saved("openAppTaskList"));
	}
}
