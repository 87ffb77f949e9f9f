/*
 * Gives each Robolectric test its own StubServer on stubs/server/ads.json and, after the test,
 * stops it and sets MobilePayer's results and MyService.notType back, so choices made in one test
 * don't reach the next. serveAds restarts the server on other ads, and waitFor and nextStarted
 * poll while they drain the main looper.
 */
package com.qualatec.mjkillmonsters.cn360;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qualatec.game.ad.service.MyService;
import com.qualatec.securitypay.MobilePayer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import stub.StubServer;

/** Starts the stand-in server for each test and puts the stand-ins' settings back after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Missing picture files decode to null, as on a device, so that they are downloaded.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// StubServer binds the fixed port 8765, so each start needs the previous server stopped
		// first, which stopServer and serveAds both do.
		server = StubServer.start("stubs/server/ads.json");
	}

	@After
	public void stopServer() {
		server.stop();
		MobilePayer.setPayResult(1000);
		MobilePayer.setUpdateResult(false, 0);
		MobilePayer.setExitScreen(false);
		MyService.notType = false;
	}

	protected static String ads() throws Exception {
		return Files.readString(new File("stubs/server/ads.json").toPath());
	}

	/** Restarts the server with these ads. */
	protected void serveAds(String json) throws Exception {
		File file = File.createTempFile("ads", ".json");
		file.deleteOnExit();
		Files.writeString(file.toPath(), json);
		server.stop();
		server = StubServer.start(file.getPath());
	}

	/** Runs the main looper, so that the replies of worker threads arrive, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 25 ms allow about five seconds. The condition is tested before the first
		// sleep, so a result that is already there returns without waiting.
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail(what);
	}

	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		// The array keeps the intent that was popped, because getNextStartedActivity removes it
		// and a second call would not return it.
		waitFor("an activity started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
