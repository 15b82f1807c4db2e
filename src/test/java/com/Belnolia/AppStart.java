/*
 * Boots the app the way a launcher would and records a picture of each screen it reaches. The
 * launcher activity is read from the manifest, and start() then alternates between rendering the
 * current screen and running the looper until that screen starts another one. The loop stops after
 * four screens or when a screen starts nothing within about 6 s of looper time. Each screen is
 * built from the intent that started it.
 */
package com.Belnolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start: Robolectric is the app's host here. Launches the manifest's MAIN/LAUNCHER activity,
 * runs the looper through the splash and writes a PNG of each screen it reaches under target/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// setup() runs the activity's lifecycle through resume, as the system would.
		Activity activity = Robolectric.buildActivity(launcher(), null).setup().get();
		for (int screen = 1; activity != null && screen <= 4; screen++) {
			shadowOf(Looper.getMainLooper()).idle();
			snap(activity, screen);
			Intent next = null;
			// The splash moves on from a thread of its own after 2 s: run the clock until it has.
			for (int step = 0; step < 60 && next == null; step++) {
				Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(activity).getNextStartedActivity();
				if (next != null && next.getComponent() == null)
					next = null; // a permission request, not a screen
			}
			// A null intent ends the loop, which is the normal end when the last screen starts
			// nothing.
			activity = next == null ? null
					: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/**
	 * Only the first category of each activity is checked, and the first activity whose first
	 * category is LAUNCHER wins.
	 */
	private static Class<? extends Activity> launcher() throws Exception {
		Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
		NodeList activities = manifest.getElementsByTagName("activity");
		for (int i = 0; i < activities.getLength(); i++) {
			Element a = (Element) activities.item(i);
			String xml = a.getElementsByTagName("category").getLength() > 0
					? ((Element) a.getElementsByTagName("category").item(0)).getAttribute("android:name") : "";
			if (xml.equals("android.intent.category.LAUNCHER")) {
				String name = a.getAttribute("android:name");
				// A relative name is prefixed with the manifest package; for package "p", ".X"
				// becomes "p.X".
				return Class.forName(name.startsWith(".") ? manifest.getAttribute("package") + name : name).asSubclass(Activity.class);
			}
		}
		throw new IllegalStateException("no launcher activity");
	}

	/**
	 * Lays out and draws the whole window at 720x1280 in ARGB_8888, whatever the display size.
	 */
	private static void snap(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is written under target/, which must already exist, and it is named after the
		// screen number and class, e.g. screen-1-X.png.
		File out = new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("start: wrote " + out);
	}
}
