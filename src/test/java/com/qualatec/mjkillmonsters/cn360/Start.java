/*
 * Builds the game's or the ad demo's launcher activity through its whole start-up and lets posted
 * work and worker replies run. It then prints the visible view tree, with each TextView's text,
 * and the latest toast to standard output.
 */
package com.qualatec.mjkillmonsters.cn360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MyCompany.AwesomeGame.MyGame;
import com.qualatec.game.ad.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts a launcher activity under Robolectric with the stand-in server and prints its views:
 * mvn test -Dtest=Start#game or mvn test -Dtest=Start#adDemo
 */
public class Start extends AppTestBase {

	@Before
	public void echoLog() {
		// Sends android.util.Log output to the console, so the calls logged during start-up show
		// beside the view tree.
		ShadowLog.stream = System.out;
	}

	@Test
	public void game() throws Exception {
		show(Robolectric.buildActivity(MyGame.class).setup().get());
	}

	@Test
	public void adDemo() throws Exception {
		show(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private static void show(Activity activity) throws InterruptedException {
		// Twenty rounds of 100 ms give other threads about two seconds. Unlike waitFor there is no
		// condition, so this always waits the full time.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("Started " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
