/*
 * Robolectric tests of the ad screens: the demo menu, the rotating screen ad, its cache and
 * blank-reply handling, the ad list, the detail screen with its picture saving, and the quit
 * dialog. Views are looked up by resource name through Resource.getId. Reaching another screen is
 * checked by reading the next started intent, and a download is checked by the installer intent it
 * opens. Replies come from the stub server, and serveAds changes what it sends.
 */
package com.qualatec.game.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.game.ad.AdSdkTool;
import com.qualatec.game.ad.AdTypeEnum;
import com.qualatec.game.ad.TwQuitGameCallback;
import com.qualatec.game.ad.bean.GameBean;
import com.qualatec.game.ad.service.MyService;
import com.qualatec.game.ad.tools.DataSave;
import com.qualatec.game.ad.tools.FilePath;
import com.qualatec.game.ad.tools.Resource;
import com.qualatec.game.ad.tools.ServerPath;
import com.qualatec.game.ad.tools.Tools;
import com.qualatec.mjkillmonsters.cn360.AppTestBase;
import com.qualatec.mjkillmonsters.cn360.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AdScreensTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	private static View view(Activity activity, String id) {
		return activity.findViewById(Resource.getId(activity, id));
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static boolean shown(Activity activity, String id) {
		// A view counts as shown once its ImageView has a drawable, which the loaders set after
		// fetching.
		return ((ImageView) view(activity, id)).getDrawable() != null;
	}

	private static int badge(Activity activity) {
		// Returns the resource id that the badge drawable was made from, so it can be compared
		// with Resource.getDrawable for a given name.
		return shadowOf(((ImageView) view(activity, "imageView1")).getDrawable()).getCreatedFromResId();
	}

	private static GameBean opened(Intent intent) {
		// Fails unless the intent targets the detail screen, then returns the GameBean it carries.
		assertEquals(AdDetailActivity.class.getName(), intent.getComponent().getClassName());
		return (GameBean) intent.getSerializableExtra(Tools.game_key);
	}

	/** Waits for the installer that the download opens, and checks the APK it was given. */
	private static void installerOpened(Activity activity) throws Exception {
		Intent install = nextStarted(activity);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Equal sizes show that the APK handed to the installer is the complete stub file.
		assertEquals(new File("stubs/server/files/game.apk").length(), new File(install.getData().getPath()).length());
	}

	@Test
	public void theDemoScreenButtonsOpenTheAdsAndToggleTheNoticeType() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The demo buttons are found under these R.color ids.
		main.findViewById(R.color.gc_green).performClick();
		assertEquals(ScreenAdActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Each tap on this button flips the static MyService.notType, so two taps restore it.
		main.findViewById(R.color.gc_white).performClick();
		assertTrue(MyService.notType);
		main.findViewById(R.color.gc_white).performClick();
		assertFalse(MyService.notType);
		main.findViewById(R.color.gc_gray).performClick();
		assertEquals(QuitGameActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void theScreenAdShowsTheAdsInTurnInstallsAndOpensTheDetail() throws Exception {
		ScreenAdActivity screen = Robolectric.buildActivity(ScreenAdActivity.class).setup().get();
		waitFor("the first ad", () -> text(screen, "nameTxt").equals("Tower Quest"));
		// The downloads line joins the download count and the size; the badge for this ad is the
		// "you" drawable.
		assertEquals("30万人安装 12M", text(screen, "downloadsTxt"));
		assertEquals(Resource.getDrawable(screen, "you"), badge(screen));
		waitFor("its logo", () -> shown(screen, "logoImg"));
		// With two ads, next shows the second and then wraps around to the first.
		view(screen, "nextAdBtn").performClick();
		assertEquals("Sky Racer", text(screen, "nameTxt"));
		assertEquals(Resource.getDrawable(screen, "liang"), badge(screen));
		view(screen, "nextAdBtn").performClick();
		assertEquals("Tower Quest", text(screen, "nameTxt"));

		view(screen, "downAdBtn").performClick();
		installerOpened(screen);
		// Tapping the ad opens the detail screen with all five screenshots and finishes the ad
		// screen.
		view(screen, "screenAdLayout").performClick();
		GameBean shown = opened(nextStarted(screen));
		assertEquals("Tower Quest", shown.gameName);
		assertEquals(5, shown.showImgUrlLists.size());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEntryWithoutAFifthScreenshotIsShownWithFour() throws Exception {
		// The greedy (?s).* makes replaceFirst match up to the last showimgsurl5 entry, so only
		// the final ad loses its fifth screenshot.
		serveAds(ads().replaceFirst("(?s)(.*),\\s*\"showimgsurl5\": \"[^\"]*\"", "$1"));
		ServerPath.initServerPath(app);
		ScreenAdActivity screen = Robolectric.buildActivity(ScreenAdActivity.class).setup().get();
		waitFor("the first ad", () -> text(screen, "nameTxt").equals("Tower Quest"));
		view(screen, "nextAdBtn").performClick();
		view(screen, "screenAdLayout").performClick();
		// The second ad, reached with one tap on next, now carries four screenshot URLs.
		assertEquals(4, opened(nextStarted(screen)).showImgUrlLists.size());
		QuitGameActivity quit = Robolectric.buildActivity(QuitGameActivity.class).setup().get();
		// The quit screen still shows an ad name after this change.
		assertFalse(text(quit, "nameTxt").isEmpty());
	}

	@Test
	public void aCacheThatDoesNotParseIsDownloadedAgainAndABlankReplyOnlyOnce() throws Exception {
		ServerPath.initServerPath(app);
		// A cache whose only entry is empty gives no ad to show, so opening the screen fetches the
		// ads again.
		DataSave.save(app, "{\"code\":\"00\",\"appinfos\":[{}]}", FilePath.AdScreenTxtName);
		Robolectric.buildActivity(ScreenAdActivity.class).setup();
		// The second screen waits for the fresh download that replaced the cache which did not
		// parse.
		ScreenAdActivity screen = Robolectric.buildActivity(ScreenAdActivity.class).setup().get();
		waitFor("the downloaded ad", () -> text(screen, "nameTxt").equals("Tower Quest"));

		DataSave.delete(app, FilePath.AdScreenTxtName);
		// Server_GameAdScreen_Path is static, so pointing it at a blank file affects every screen
		// until initServerPath resets it at the end.
		ServerPath.Server_GameAdScreen_Path = "http://127.0.0.1:8765/files/blank.txt";
		Robolectric.buildActivity(ScreenAdActivity.class).setup();
		Robolectric.buildActivity(QuitGameActivity.class).setup();
		waitFor("both screens asked", () -> server.received("blank.txt").size() >= 2);
		// The pause gives any retry time to arrive; exactly two requests show that each screen
		// asked only once.
		Thread.sleep(500);
		assertEquals(2, server.received("blank.txt").size());
		ServerPath.initServerPath(app);
	}

	@Test
	public void theAdListShowsTheCachedRowsAndRetriesOnATapWhenThereAreNone() throws Exception {
		ListAdActivity list = Robolectric.buildActivity(ListAdActivity.class).setup().get();
		// With no cached list, textView1 is shown as a prompt to try again.
		assertEquals(View.VISIBLE, view(list, "textView1").getVisibility());

		ServerPath.initServerPath(app);
		AdSdkTool.loadAdData(app, AdTypeEnum.AD_LIST);
		// A tap on the prompt reloads from the cache that loadAdData just filled.
		view(list, "textView1").performClick();
		ListView rows = (ListView) view(list, "adListView");
		waitFor("the rows", () -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null);
		assertEquals(View.GONE, view(list, "textView1").getVisibility());
		assertEquals(2, rows.getAdapter().getCount());
		// Position 1 is the second row, Sky Racer, which opens with five screenshots.
		rows.performItemClick(null, 1, 0);
		GameBean shown = opened(nextStarted(list));
		assertEquals("Sky Racer", shown.gameName);
		assertEquals(5, shown.showImgUrlLists.size());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Tower Quest", ((TextView) row.findViewById(Resource.getId(list, "gameNameTxt"))).getText());
		// The row's download button opens the detail screen instead of starting a download.
		row.findViewById(Resource.getId(list, "gameDownBtn")).performClick();
		assertEquals("Tower Quest", opened(nextStarted(list)).gameName);
	}

	/**
	 * Only two screenshot URLs are given, so the detail screen hides gameImage3.
	 */
	private static GameBean game(String id) {
		GameBean bean = new GameBean();
		bean.gameId = id;
		bean.gameName = "Sky Racer";
		bean.gameInfo = "Race through the clouds.";
		bean.gameSize = "8M";
		bean.gameLevel = "3";
		bean.gameDownloads = "12";
		bean.gameLogoUrl = "http://127.0.0.1:8765/files/logo.png";
		bean.gameDownloadUrl = "http://127.0.0.1:8765/files/game.apk";
		bean.showImgUrlLists.add("http://127.0.0.1:8765/files/shot.png");
		bean.showImgUrlLists.add("http://127.0.0.1:8765/files/shot.png");
		return bean;
	}

	private AdDetailActivity detail(GameBean bean) {
		Intent intent = new Intent(app, AdDetailActivity.class).putExtra(Tools.game_key, bean);
		return Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
	}

	@Test
	public void theDetailShowsTheGameAndDownloadsItsApk() throws Exception {
		AdDetailActivity detail = detail(game("1002"));
		assertEquals("Sky Racer", text(detail, "gameNameTxt"));
		assertEquals("12 次安装 8M", text(detail, "gameDownLoadsTxt"));
		assertEquals("Race through the clouds.", text(detail, "gameInfoTxt"));
		// With gameLevel "3" the badge is the "zhong" drawable.
		assertEquals(Resource.getDrawable(detail, "zhong"), badge(detail));
		assertEquals(View.GONE, view(detail, "gameImage3").getVisibility());
		waitFor("logo and pictures", () -> shown(detail, "gameLogoImg") && shown(detail, "gameImage1")
				&& shown(detail, "gameImage2"));
		// The logo is saved under Pic_Path in a folder named after the gameId.
		assertTrue(new File(FilePath.Pic_Path + "/1002/logo.png").isFile());

		view(detail, "gameDownBtn").performClick();
		installerOpened(detail);
	}

	@Test
	public void picturesOfAGameOutsidePicPathAreShownButNotSaved() throws Exception {
		// A gameId of "../outside" points outside Pic_Path; the pictures still show, but no file
		// appears there.
		AdDetailActivity detail = detail(game("../outside"));
		waitFor("logo and pictures", () -> shown(detail, "gameLogoImg") && shown(detail, "gameImage2"));
		assertFalse(new File(FilePath.Pic_Path + "/../outside").exists());
	}

	@Test
	public void theQuitDialogReturnsOnCancelAndQuitsWithoutTheServiceOnConfirm() throws Exception {
		ServerPath.initServerPath(app);
		AdSdkTool.loadAdData(app, AdTypeEnum.AD_SCREEN);
		List<String> calls = new CopyOnWriteArrayList<>();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TwQuitGameCallback callback = new TwQuitGameCallback() {
			public void quitGame() {
				calls.add("quit");
			}

			public void returnGame() {
				calls.add("return");
			}
		};

		AdSdkTool.quitGame(host, callback);
		ActivityController<QuitGameActivity> quit = Robolectric.buildActivity(QuitGameActivity.class,
				nextStarted(host)).setup();
		// Either of the two cached ads may be shown.
		String name = text(quit.get(), "nameTxt");
		assertTrue(name.equals("Tower Quest") || name.equals("Sky Racer"));
		view(quit.get(), "screenAdLayout").performClick();
		GameBean shown = opened(nextStarted(quit.get()));
		assertEquals(name, shown.gameName);
		assertEquals(5, shown.showImgUrlLists.size());
		// Cancel finishes the quit screen and the callback receives only returnGame.
		view(quit.get(), "cancerAdBtn").performClick();
		assertTrue(quit.get().isFinishing());
		quit.pause().stop().destroy();
		assertEquals(List.of("return"), calls);

		AdSdkTool.quitGame(host, callback);
		quit = Robolectric.buildActivity(QuitGameActivity.class, nextStarted(host)).setup();
		// Confirm stops MyService and then calls quitGame.
		view(quit.get(), "confirmAdBtn").performClick();
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		quit.pause().stop().destroy();
		assertEquals(List.of("return", "quit"), calls);
	}
}
