/*
 * Robolectric tests of the game activity covering SDK start-up, payment, phone entry, checkout
 * uploads with their SQLite retry, the exit dialogs, social calls and analytics log lines. Every
 * game is started through start(), which records its controller so destroyGames can take it
 * through pause, stop and destroy after each test. Uploads go to the stub server in the inherited
 * server field, and received(path) lists the bodies posted to that path. Some tests set
 * MobilePayer results before starting a game to choose how payments, updates and exit screens
 * answer.
 */
package com.MyCompany.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualatec.game.ad.tools.Resource;
import com.qualatec.mjkillmonsters.cn360.AppTestBase;
import com.qualatec.securitypay.MobilePayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

public class MyGameTest extends AppTestBase {
	private final List<ActivityController<MyGame>> games = new ArrayList<>();

	private MyGame start() {
		// setup runs create, start and resume, so the returned game is fully running.
		ActivityController<MyGame> controller = Robolectric.buildActivity(MyGame.class).setup();
		games.add(controller);
		return controller.get();
	}

	@After
	public void destroyGames() {
		for (ActivityController<MyGame> controller : games) {
			// Ends games in the order Android uses, so each game's pause and stop work happens
			// before destroy.
			controller.pause().stop().destroy();
		}
	}

	private static boolean logged(String tag, String message) {
		// Needs an exact message match under that tag; a longer line with the same start does not
		// count.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	private static void idle() {
		// Runs the tasks queued on the paused main looper, such as the work that a dialog button
		// posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startInitialisesTheSdksAndAForcedUpdateOfStatus4ClosesTheGame() {
		MyGame game = start();
		// Starting the game stores it in the static MyGame.context.
		assertEquals(game, MyGame.context);
		assertNotNull(MyGame.getUserId_2()[0]);
		assertTrue(logged("QualaTecAgent", "init com.qualatec.mjkillmonsters.cn360"));
		assertTrue(logged("TestinAgent", "init com.qualatec.mjkillmonsters.cn360"));
		assertFalse(game.isFinishing());

		// An update result with status 5 leaves the game running, while status 4 makes it finish
		// at once.
		MobilePayer.setUpdateResult(true, 5);
		assertFalse(start().isFinishing());
		MobilePayer.setUpdateResult(true, 4);
		assertTrue(start().isFinishing());
	}

	@Test
	public void payUploadsThePayInfoOnlyWhenPaid() throws Exception {
		start();
		// Before setPayResult(0) the payment fails, so the toast reports failure and no pay info
		// is sent.
		MyGame.pay("20020001", "3", "12");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("支付失败未支付"));

		// A pay result of 0 counts as paid, which shows the success toast and uploads the pay
		// info.
		MobilePayer.setPayResult(0);
		MyGame.pay("20020002", "4", "15");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("支付成功"));
		// Waiting for exactly one pay info also shows that the failed payment above sent nothing.
		waitFor("pay info", () -> server.received("payinfo").size() == 1);
		JsonObject info = json(server.received("payinfo").get(0));
		// The chapter and floor strings "4" and "15" arrive as JSON numbers, and the type arrives
		// unchanged.
		assertEquals(MyGame.getUserId_2()[0], info.get("uid").getAsString());
		assertEquals(4, info.get("chapter").getAsInt());
		assertEquals(15, info.get("floor").getAsInt());
		assertEquals("20020002", info.get("type").getAsString());
	}

	@Test
	public void noPayInfoIsUploadedWithoutAStoredTarget() throws Exception {
		start();
		// No payment or phone entry has stored a target yet, so this call has nothing to upload.
		MyGame.uploadPayInfo();
		// Uploads run one after another, so the pay info would arrive before this record.
		MyGame.uploadDataWhenCheckOut("1", "1", "1", "1", "1", "1", "1");
		waitFor("checkout data", () -> server.received("checkout").size() == 1);
		assertTrue(server.received("payinfo").isEmpty());
	}

	@Test
	public void phoneEntryOpensAfter500msAndUploadsTheNumberWhenPaid() throws Exception {
		MyGame game = start();
		MyGame.startEnterPhone("2", "7");
		// After 499 ms nothing has started and after 1 ms more the entry screen has, which pins
		// the delay at exactly 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(EnterPhone.class.getName(), intent.getComponent().getClassName());

		MobilePayer.setPayResult(0);
		EnterPhone phone = Robolectric.buildActivity(EnterPhone.class, intent).setup().get();
		((EditText) phone.findViewById(Resource.getId(phone, "tw_phone"))).setText("13800000000");
		// With the pay result set to 0, one tap finishes the screen and sends both the phone
		// number and the pay info.
		phone.findViewById(Resource.getId(phone, "tw_enter")).performClick();
		assertTrue(phone.isFinishing());
		waitFor("phone and pay info", () -> server.received("phone").size() == 1
				&& server.received("payinfo").size() == 1);
		assertEquals("13800000000", json(server.received("phone").get(0)).get("phoneNums").getAsString());
		JsonObject info = json(server.received("payinfo").get(0));
		// startEnterPhone("2", "7") gives chapter 2, floor 7 and type 20020007 in the pay info.
		assertEquals("20020007", info.get("type").getAsString());
		assertEquals(2, info.get("chapter").getAsInt());
		assertEquals(7, info.get("floor").getAsInt());
	}

	@Test
	public void phoneEntryClosesOnTheCloseImageAndOnBack() {
		start();
		EnterPhone phone = Robolectric.buildActivity(EnterPhone.class).setup().get();
		// The close image finishes the entry screen without any upload being checked.
		phone.findViewById(Resource.getId(phone, "imageView1")).performClick();
		assertTrue(phone.isFinishing());

		phone = Robolectric.buildActivity(EnterPhone.class).setup().get();
		// The back key is reported as not handled, yet the screen still finishes.
		assertFalse(phone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(phone.isFinishing());
	}

	@Test
	public void checkoutDataArrives() throws Exception {
		start();
		// The arguments map in order onto the checkout keys that SqliteUtil writes, so 980 is the
		// round score, 12 the floor and 260 the cion value.
		MyGame.uploadDataWhenCheckOut("980", "3", "12", "45", "30", "5000", "260");
		waitFor("checkout data", () -> server.received("checkout").size() == 1);
		JsonObject data = json(server.received("checkout").get(0));
		assertEquals("980", data.get("qualatecLocalizationRoundScore").getAsString());
		assertEquals("12", data.get("HighestDungeon01Floor").getAsString());
		assertEquals("260", data.get("cion").getAsString());
	}

	private static long kept(MyGame game) {
		// Opens its own handle on the game's upload.db (mode 0 is MODE_PRIVATE) and closes it
		// afterwards, leaving the game's static handle open.
		SQLiteDatabase db = game.openOrCreateDatabase("upload.db", 0, null);
		try {
			return DatabaseUtils.queryNumEntries(db, "checkout");
		} finally {
			db.close();
		}
	}

	/** Starts the game and waits for its timer's first run, which opens the database. */
	private MyGame startWithItsDatabase() throws Exception {
		MyGame game = start();
		// getDatabasePath shows the file only after openOrCreateDatabase has created it.
		waitFor("the timer's first run", () -> game.getDatabasePath("upload.db").exists());
		return game;
	}

	/** Ends the running game and starts it again. */
	private MyGame restart() throws Exception {
		// Removing the controller from the list keeps destroyGames from ending this game a second
		// time.
		games.remove(games.size() - 1).pause().stop().destroy();
		return start();
	}

	@Test
	public void checkoutDataKeptWhileTheServerIsDownIsSentByTheTimerOnceItIsBack() throws Exception {
		// With the server stopped, the checkout upload gets a null reply and its record is stored.
		server.stop();
		MyGame game = startWithItsDatabase();
		MyGame.uploadDataWhenCheckOut("980", "3", "12", "45", "30", "5000", "260");
		waitFor("record kept", () -> kept(game) == 1);

		// A new stub server is assigned to server so the restarted game's timer can send the kept
		// record.
		server = StubServer.start("stubs/server/ads.json");
		MyGame next = restart();
		// Zero rows means the resent record was answered 1 and deleted by its _id.
		waitFor("record sent", () -> kept(next) == 0);
		assertEquals("980", json(server.received("checkout").get(0)).get("qualatecLocalizationRoundScore").getAsString());
	}

	@Test
	public void theTimerKeepsRecordsThatAreNotAnswered1() throws Exception {
		MyGame game = startWithItsDatabase();
		SQLiteDatabase db = game.openOrCreateDatabase("upload.db", 0, null);
		// Two rows are inserted straight into the table: one whose text is not JSON and one that
		// is. Both are sent, which gives the two received bodies, but only one is answered 1 and
		// deleted, so one row stays.
		db.execSQL("INSERT INTO checkout (data) VALUES (?), (?)", new Object[] { "not json", "{\"cion\":\"1\"}" });
		db.close();
		MyGame next = restart();
		waitFor("the answered record deleted", () -> kept(next) == 1);
		assertEquals(2, server.received("checkout").size());
	}

	@Test
	public void backShowsTheLocalExitDialogOrTheSdkExitScreen() {
		MyGame game = start();
		// Without an SDK exit screen, back opens the local exit dialog, and its positive button
		// finishes the game once the looper runs.
		game.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());

		// With the SDK exit screen, the dialog has no title and only a message, and its negative
		// button keeps the game open.
		MobilePayer.setExitScreen(true);
		MyGame other = start();
		other.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出?", shadowOf(dialog).getMessage().toString());
		assertEquals("", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(other.isFinishing());
	}

	@Test
	public void socialCallsReachTheSdk() throws Exception {
		MyGame game = start();
		String nickname = MyGame.getUserId_2()[1];
		// Before login the message box shows a login prompt instead of the nickname.
		MyGame.showMessageBox();
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		MyGame.login();
		MyGame.showMessageBox();
		// After login, both the message box and the top list show the nickname from
		// getUserId_2()[1].
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(nickname));
		MyGame.showTopList();
		assertEquals("1. " + nickname, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Sharing writes a screenshot file that is not empty and sends it as EXTRA_STREAM of an
		// ACTION_SEND intent.
		MyGame.takeScreenToShare(game);
		Intent share = nextStarted(game);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void moreGamesShowsTheSdkScreen() {
		start();
		MyGame.viewMoreGame();
		assertEquals("更多游戏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analyticsEventsAreSent() {
		// This test builds its own controller instead of calling start(), so it can check the
		// logout line written on pause and end the game itself.
		ActivityController<MyGame> controller = Robolectric.buildActivity(MyGame.class).setup();
		assertTrue(logged("QualaTecAgent", "login 游戏"));
		MyGame.playerPassedFloor(3);
		MyGame.playerUseProperty(3, 1, 50);
		MyGame.playerGetProperty(3, 2, 10);
		assertTrue(logged("QualaTecAgent", "clearance 游戏房间 3 1"));
		assertTrue(logged("QualaTecAgent", "useprops 游戏场 3 1 50"));
		// getprops adds a fourth number, 2, that the useprops line does not have.
		assertTrue(logged("QualaTecAgent", "getprops 游戏场 3 2 10 2"));
		controller.pause();
		assertTrue(logged("QualaTecAgent", "logout 游戏"));
		controller.stop().destroy();
	}
}
