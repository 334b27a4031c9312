package com.cyvivik.AndroidCentral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests and the launcher share: the stand-in news server on the port of
 * server_url, and running the main looper while the app's threads work.
 */
public final class Host {

	public static NewsServer startNewsServer() throws IOException {
		// The server listens on the port of server_url, so the app's requests reach it. Files come
		// from stubs/news, relative to the working directory.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		return new NewsServer(port, new File("stubs/news"));
	}

	/** A rule that runs the stand-in news server around each test. */
	public static ExternalResource newsServer() {
		return new ExternalResource() {
			private NewsServer server;

			@Override
			protected void before() throws IOException {
				server = startNewsServer();
			}

			@Override
			protected void after() {
				server.stop();
			}
		};
	}

	/** Runs the main looper until done answers true, for 10 seconds at the most. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		idleUntil(done, 10000);
	}

	public static void idleUntil(Callable<Boolean> done, long limitMs) throws Exception {
		// Each round runs 20 ms of looper time, then sleeps 20 ms of real time so that background
		// threads can post their results.
		for (long end = System.currentTimeMillis() + limitMs;; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call()) return;
			// The limit is checked after done, so done is always called at least once, even with a
			// limit of 0.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
		}
	}

	/**
	 * Makes the activity's window visible, as the system's window manager does once it shows it;
	 * Robolectric leaves the window of an SDK 35 activity invisible to its views.
	 */
	public static void showWindow(Activity activity) throws Exception {
		Object root = activity.getWindow().getDecorView().getParent();
		// Reflection is needed because the decor view's parent is the hidden ViewRootImpl.
		root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
		// Runs whatever the visibility change posted.
		idleFor(0);
	}

	/** Builds the activity through its lifecycle and waits until its content list is filled. */
	public static LinearLayout open(Class<? extends Activity> activity, Intent intent) throws Exception {
		Activity started = Robolectric.buildActivity(activity, intent).setup().get();
		showWindow(started);
		LinearLayout content = (LinearLayout) started.findViewById(R.id.content);
		// The list fills in later. A screen that never adds a row fails with a timeout after 10
		// seconds.
		idleUntil(() -> content.getChildCount() > 0);
		return content;
	}

	/** The activity the app started last, or null. */
	public static Intent next() {
		// Each call takes the intent off the queue, so a second call gives the one started before
		// it, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper for the given time, so background work can land. */
	public static void idleFor(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		// The extra second of limit lets the wait end on time reached rather than on the timeout.
		idleUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
	}
}
