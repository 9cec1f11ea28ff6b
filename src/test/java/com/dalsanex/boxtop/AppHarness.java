/*
 * Boots the app under Robolectric for tests. It starts the StubServer on port 80, mounts storage
 * and registers media info, and clears singletons left by an earlier test. It then creates
 * CoreService, registers its binder so that bindService connects to it, and sets up MainActivity.
 * All state is static, so each test calls launch and stops the server afterwards. settle and
 * waitFor drive the main looper and poll both background pools until nothing has been busy for a
 * quiet period.
 */
package com.dalsanex.boxtop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalsanex.boxtop.core.CoreService;
import com.dalsanex.boxtop.core.ICoreService;
import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.helpers.Settings;
import com.dalsanex.boxtop.manager.ManagerGenres;
import com.dalsanex.boxtop.utils.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the app in Robolectric the way Android does: the stand-in server, a phone's storage and
 * media device, the application, CoreService bound through its LocalBinder, then MainActivity.
 */
public final class AppHarness {

	/**
	 * Three minutes: the duration ShadowMediaPlayer reports for every data source, so playback has
	 * a known length.
	 */
	public static final int MEDIA_DURATION_MS = 180000;
	/**
	 * Created lazily by server() and reused until stopServer, so repeated launches within one test
	 * share one server.
	 */
	private static StubServer server;

	/**
	 * Set by launch; tests also drive or replace these controllers directly, for example to
	 * recreate or relaunch the activity.
	 */
	public static ServiceController<CoreService> service;
	public static ActivityController<MainActivity> activity;

	private AppHarness() {
	}

	public static StubServer server() {
		if (server == null) {
			try {
				// A failure to bind the port becomes IllegalStateException and fails the test.
				server = StubServer.start(80);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			// Cleared so that the next server() call starts a new server.
			server = null;
		}
	}

	/** Mounted external storage with free space, and media info for any data source. */
	public static void prepareDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000000 blocks for the storage directory, with 500000 of them free and 500000
		// available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		// Every data source gets the same info: MEDIA_DURATION_MS long with a preparation delay of
		// 0.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
	}

	public static MainActivity launch() {
		server();
		prepareDevice();
		Application app = RuntimeEnvironment.getApplication();
		// Must run before CoreService and MainActivity are built, so that their singleton lookups
		// see this test's application.
		forgetEarlierApp();
		// Robolectric creates the application before a test can mount the storage, so the start's
		// cache dir step runs again once it is mounted.
		DeviceUtils.createDirectoryToFiles();
		service = Robolectric.buildService(CoreService.class).create();
		// Robolectric does not connect bindService by itself; this registers the binder from
		// onBind, so the activity's bind receives it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
				service.get().onBind(new Intent(app, CoreService.class)));
		// setup runs create, start, post-create, resume and visible; settle then lets the first
		// loads finish.
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return activity.get();
	}

	/**
	 * Robolectric gives each test a new application in the same class loader: the app's singletons
	 * made for an earlier test are dropped so that they read this test's application.
	 */
	private static void forgetEarlierApp() {
		try {
			Field profile = AppProfile.class.getDeclaredField("_manager");
			profile.setAccessible(true);
			// These are static fields, so the target object is null.
			profile.set(null, null);
			Field settings = Settings.class.getDeclaredField("_instance");
			settings.setAccessible(true);
			settings.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Also empties the genres that ManagerGenres holds, so a country change in one test does
		// not carry into the next.
		ManagerGenres.instance().clearGeners();
	}

	public static ICoreService coreService() {
		return (ICoreService) service.get();
	}

	/** Runs the main looper until the background tasks are done and nothing more is due. */
	public static void settle() {
		// The condition never holds, so this always runs until 400 ms pass with nothing busy, or
		// until the 15 s cap.
		waitFor(() -> false, 400);
	}

	/** Runs the main looper and the background tasks until the condition holds; false on time-out. */
	public static boolean waitFor(BooleanSupplier condition, long quietMillis) {
		// Hard cap of 15 s however long the app stays busy; reaching it returns false.
		long deadline = System.currentTimeMillis() + 15000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < deadline) {
			// Advances the main looper's clock by 10 ms and runs what falls due, so posted and
			// delayed messages fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return true;
			}
			// Any activity restarts the quiet window. With quietMillis 400, a task still running
			// at t=1000 ms means no return before t=1400 ms.
			if (busy()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > quietMillis) {
				return false;
			}
			try {
				// The real sleep lets background threads run; the looper itself advances only
				// through idleFor.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public static boolean waitFor(BooleanSupplier condition) {
		// Gives up after 3 s of quiet; unlike the two-argument form, a miss fails the test.
		if (waitFor(condition, 3000)) {
			return true;
		}
		throw new AssertionError("condition not reached");
	}

	private static boolean busy() {
		// Busy while either pool is running or holding tasks, or while the main looper has
		// messages due.
		return active((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR)
				|| active(LOADER_EXECUTOR)
				|| !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/**
	 * Initialized when the class loads, before any test reaches busy().
	 */
	private static final ThreadPoolExecutor LOADER_EXECUTOR = loaderExecutor();

	private static ThreadPoolExecutor loaderExecutor() {
		try {
			// The support library's loaders run on ModernAsyncTask's own pool, not AsyncTask's, so
			// settle must watch that pool too.
			Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
			field.setAccessible(true);
			return (ThreadPoolExecutor) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean active(ThreadPoolExecutor executor) {
		// Queued tasks that have not started also count as busy, so a task posted between checks
		// is not missed.
		return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
	}

	/** Taps the row at the position, as a user does, and settles. */
	public static void tap(AbsListView list, int position) {
		// The row view comes from the adapter rather than from the list's children, so rows that
		// are not laid out can still be tapped.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The texts of the shown text views under the root, in screen order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden views and their whole subtrees are skipped, so the result matches what the screen
		// shows.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, which is the order in which the texts are returned.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
