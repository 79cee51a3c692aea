/*
 * Runs the app interactively under Robolectric through JUnitCore, exiting 0 when its one test
 * passes and 1 otherwise. run keeps a stack of activities, reads commands from standard input and
 * acts on a showing dialog, if there is one, or else on the top view. After each command settle
 * advances the main looper, brings up any started activity, drops finished ones and prints the
 * screen. The loop ends at the end of input or once every activity has closed.
 */
package com.ar.Brironor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.metaio.sdk.jni.IRadar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app from MainActivity under Robolectric, its host here, with the game server at
 * -Dserver (127.0.0.1 when not given), and prints the screen. Each line read then acts as a user:
 * the text of a button or list row taps it, "type NAME" types into the name field, "back" presses
 * back, "wait SECONDS" lets the game run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ar.Brironor")
public class Start {

	/**
	 * Newest activity at the head; Robolectric does not switch activities by itself, so settle
	 * pushes and pops them here.
	 */
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	/**
	 * The toast last printed, so each toast is printed only once.
	 */
	private CharSequence toast;

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ar.Brironor/" + R.raw.laser),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		Intent intent = new Intent().putExtra("server", System.getProperty("server", "127.0.0.1"));
		screens.push(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// A zero duration still makes one round: it idles for no time, waits for the server and
		// prints the first screen.
		settle(Duration.ZERO);
		for (String line; (line = in.readLine()) != null && !screens.isEmpty();) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog takes taps and back presses ahead of the screen under it.
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top();
			if (line.startsWith("wait ")) {
				// "wait 3" runs three seconds of game time; continue skips the extra 100 ms settle
				// below.
				settle(Duration.ofSeconds(Long.parseLong(line.substring(5).trim())));
				continue;
			} else if (line.startsWith("type ")) {
				((EditText) screens.peek().findViewById(R.id.input_name)).setText(line.substring(5));
			} else if (line.equals("back")) {
				// root is the top view only when no dialog is showing; otherwise back cancels the
				// dialog.
				if (root == top()) {
					screens.peek().onBackPressed();
				} else {
					dialog.cancel();
				}
			} else if (!tap(root, line)) {
				System.out.println("Nothing shows \"" + line + "\"");
			}
			settle(Duration.ofMillis(100));
		}
	}

	/** Runs the app for the given time, waits for the server, and prints what the screen shows. */
	private void settle(Duration time) throws Exception {
		// Rounds of at most 500 ms of game time: 1200 ms idles 500, 500 and 200 ms, while zero
		// idles once for 0 ms. Each round sleeps 300 ms of real time so server replies can arrive,
		// then idles again to handle them.
		for (long ms = 0; ms <= time.toMillis(); ms += 500) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, time.toMillis() - ms)));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			// Taking the intent removes it, so each started activity is pushed once, at most one
			// per round.
			Intent next = shadowOf(screens.peek()).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screens.push(Robolectric.buildActivity(type, next).setup().get());
			}
			// Pops finished activities from the top down, which can empty the stack and end run.
			while (!screens.isEmpty() && screens.peek().isFinishing()) {
				screens.pop();
			}
		}
		if (screens.isEmpty()) {
			System.out.println("== the app has closed");
			return;
		}
		System.out.println("== " + screens.peek().getClass().getSimpleName());
		print(top(), "");
		// Only game screens have an mRadar field; their blips are printed by image file name.
		if (ReflectionHelpers.hasField(screens.peek().getClass(), "mRadar")) {
			IRadar radar = ReflectionHelpers.getField(screens.peek(), "mRadar");
			StringBuilder blips = new StringBuilder();
			for (File texture : radar.getObjects().values()) {
				blips.append(" ").append(texture.getName());
			}
			System.out.println("  radar:" + blips);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
			print(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
			toast = ShadowToast.getTextOfLatestToast();
			System.out.println("  toast: " + toast);
		}
	}

	/** The screen on top: the last fragment added over the activity's own layout. */
	private View top() {
		ViewGroup content = screens.peek().findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	/**
	 * Hidden views hide their whole subtree. ImageViews with an id print their resource name and
	 * nonempty texts print in brackets. Lists print a fresh view of each adapter row, prefixed
	 * "row i:", and other groups recurse into their children.
	 */
	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ImageView && view.getId() != View.NO_ID) {
			System.out.println(indent + "  <" + view.getResources().getResourceEntryName(view.getId()) + ">");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  row " + i + ":");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	/**
	 * Searches depth-first, children from last to first so views drawn on top win. Text matches
	 * ignore case. A list row matches if any text in it does and is clicked as an item. A matched
	 * view whose click does nothing returns false and the search goes on.
	 */
	private boolean tap(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
			return view.performClick();
		} else if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (contains(row, text)) {
					return list.performItemClick(row, i, i);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if this view or any view inside it is a TextView whose text equals the given text,
	 * ignoring case.
	 */
	private boolean contains(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().equalsIgnoreCase(text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (contains(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
