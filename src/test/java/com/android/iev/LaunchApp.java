/*
 * Boots the app's first screen in a simulated device, lets it run for about a second so background
 * answers arrive, then prints its visible texts and saves a picture of it.
 */
package com.android.iev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (under Robolectric, with the backend stand-in), prints the
 * texts that the first screen shows and writes it to target/launch.png.
 * Run: mvn -q test -Dtest=LaunchApp [-Dactivity=home.MainActivity] (another screen instead)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Backend.start();
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so the default run opens the
		// screen a user would see first.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (System.getProperty("activity") != null) {
			// The property is a class name relative to the app package, e.g. home.MainActivity
			// becomes com.android.iev.home.MainActivity.
			intent.setClassName(context, "com.android.iev." + System.getProperty("activity"));
		}
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Ten rounds of a real 100 ms sleep and a 100 ms main-looper run let other threads finish
		// and their posted results be handled.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + launcher.getName());
		print(decor);
		// Ends pressed or animated drawable states so the saved picture shows their final look.
		decor.jumpDrawablesToCurrentState();
		// The picture has the window's own size; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to target/launch.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
	}

	private static void print(View view) {
		// Hidden views and views with no on-screen area are skipped along with their whole
		// subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// A TextView with empty text prints nothing and is not searched further.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ImageView) {
			System.out.println("[picture]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
