package com.cyvivik.AndroidCentral;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.support.Settings;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the system does, against the stand-in news server and ad backend: the
 * application, then the manifest's launcher activity. Prints the visible texts of its screen, top
 * to bottom, and writes target/screen.png. Run it with: mvn -B -q test -Dtest=Launch
 * -Dadwhirl="showMojiva|;|19922,25174 showNotice" gives the AdWhirl stand-in those rations.
 */
@RunWith(HostRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		NewsServer server = Host.startNewsServer();
		AdBackend backend = new AdBackend();
		// Each space-separated word of -Dadwhirl becomes one ration.
		if (System.getProperty("adwhirl") != null) {
			AdsTest.rations(R.string.adwhirl_id, System.getProperty("adwhirl").split(" "));
		}
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The activity comes from the manifest's launcher entry, so changing the main screen
			// needs no edit here.
			Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
			Host.showWindow(activity);
			// Waits for Settings to load; the extra 1.5 seconds let images and ads land before the
			// capture.
			Host.idleUntil(Settings::isInit);
			Host.idleFor(1500);
			View root = activity.getWindow().getDecorView();
			// Measured and laid out at the window's size so that screen positions and the drawing
			// match the final layout.
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
			List<String> texts = new ArrayList<String>();
			collect(root, texts);
			// The 12-digit key sorts by y, then x, because zero-padding makes string order equal
			// numeric order.
			texts.sort(null);
			// Drops the 12-digit position key.
			for (String line : texts) System.out.println(line.substring(12));
			Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/screen.png");
		} finally {
			backend.stop();
			server.stop();
		}
	}

	/** Each visible text, keyed by its place on the screen so that sorting gives reading order. */
	private static void collect(View view, List<String> texts) {
		// A hidden view skips its whole subtree, including visible children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			// Example: y 40 and x 8 give the key "000040000008".
			texts.add(String.format("%06d%06d", at[1], at[0]) + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
