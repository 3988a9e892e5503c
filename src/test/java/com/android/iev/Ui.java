/*
 * Gives tests short calls for driving screens and checking results: starting the backend, running
 * the main looper until a condition holds, reading toasts, typing, clicking, reading started
 * intents, setting a location and fetching sent SMS codes.
 */
package com.android.iev;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import backend.Backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does and sees, for the tests; the backend stand-in that the requests reach. */
public final class Ui {

	public static void backend() {
		try {
			Backend.start();
		} catch (IOException e) {
			// A backend that fails to start fails the test at once.
			throw new AssertionError(e);
		}
	}

	/** Runs the main thread until done holds: a request's answer comes from its own thread. */
	public static void await(BooleanSupplier done) {
		// Up to 500 rounds of 20 ms, about ten seconds, each running all queued main-thread work;
		// done is checked before every round and once more at the end.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer within 10 s", done.getAsBoolean());
	}

	public static void awaitToast(String text) {
		// Calling equals on text means that no toast yet, a null, just keeps waiting.
		await(() -> text.equals(toast()));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static Intent started(Activity activity) {
		// Consumes the most recent start request, so a second call does not see it again; null
		// when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String startedClass(Activity activity) {
		return started(activity).getComponent().getClassName();
	}

	/** The platform's last known location, as a GPS fix that the app may read. */
	public static void lastKnownLocation(double latitude, double longitude) {
		// The location permission must be granted and the GPS provider enabled before the app can
		// read the position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The last code that the SMS stand-in sent to mobile. */
	public static String smsCode(String mobile) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get("target/sms.log"));
		for (int i = lines.size() - 1; i >= 0; i--) {
			// Searching from the end finds the latest code; the prefix is the mobile, a space, the
			// arrow and a space, so 3 characters past the mobile are skipped.
			if (lines.get(i).startsWith(mobile + " → ")) {
				return lines.get(i).substring(mobile.length() + 3);
			}
		}
		throw new AssertionError("no code sent to " + mobile);
	}
}
