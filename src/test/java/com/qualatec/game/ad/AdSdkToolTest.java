/*
 * Robolectric tests of the ad SDK: the init answer codes, the service that fills both ad caches,
 * the adpid rule for replacing the list cache, and the push notice. Android does not run the
 * service that init asks for, so init() builds it from the requested intent and starts it. Replies
 * come from the stub server in the inherited server field; serveAds and ads() change what it
 * sends.
 */
package com.qualatec.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.qualatec.game.ad.bean.GameBean;
import com.qualatec.game.ad.service.MyService;
import com.qualatec.game.ad.tools.DataSave;
import com.qualatec.game.ad.tools.FilePath;
import com.qualatec.game.ad.tools.ServerPath;
import com.qualatec.game.ad.tools.Tools;
import com.qualatec.game.ad.ui.AdDetailActivity;
import com.qualatec.mjkillmonsters.cn360.AppTestBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class AdSdkToolTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Inits the SDK and starts the service that it asked for, as Android would. */
	private ServiceController<MyService> init(String appid, List<String> answers) {
		// answers::add collects each answer code that init passes to its callback.
		AdSdkTool.initAdSdk(app, appid, answers::add);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		// Start id 1 is the first start command; the first test later sends start id 2.
		return Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void initAnswers01AndItsServiceCachesTheScreenAndListAds() throws Exception {
		List<String> answers = new CopyOnWriteArrayList<>();
		ServiceController<MyService> service = init("19", answers);
		waitFor("init answered", () -> answers.size() == 1);
		// A reply from a running server to appid "19" gives "01", and the service writes both
		// cache files.
		assertEquals("01", answers.get(0));
		assertTrue(DataSave.load(app, FilePath.AdScreenTxtName).contains("Tower Quest"));
		assertTrue(DataSave.load(app, FilePath.AdListTxtName).contains("Sky Racer"));
		service.startCommand(0, 2);
		service.destroy();
	}

	@Test
	public void initWithAnEmptyAppidOrNoReplyAnswers02() throws Exception {
		List<String> answers = new CopyOnWriteArrayList<>();
		// An empty appid answers "02", and so does a valid appid when the server is stopped.
		AdSdkTool.initAdSdk(app, "", answers::add);
		waitFor("init answered", () -> answers.size() == 1);
		assertEquals("02", answers.get(0));
		server.stop();
		AdSdkTool.initAdSdk(app, "19", answers::add);
		waitFor("init answered without a server", () -> answers.size() == 2);
		assertEquals("02", answers.get(1));
	}

	@Test
	public void theCacheIsReplacedOnlyByAHigherAdpidAndDeletedByCode20() throws Exception {
		// The server paths are set up before any direct loadAdData call.
		ServerPath.initServerPath(app);
		AdSdkTool.loadAdData(app, AdTypeEnum.AD_LIST);
		assertTrue(DataSave.load(app, FilePath.AdListTxtName).contains("\"adpid\":\"5\""));
		// A reply with adpid 4 leaves the stored adpid 5 list in place.
		serveAds(ads().replace("\"adpid\": \"5\"", "\"adpid\": \"4\""));
		AdSdkTool.loadAdData(app, AdTypeEnum.AD_LIST);
		assertTrue(DataSave.load(app, FilePath.AdListTxtName).contains("\"adpid\":\"5\""));
		// A reply with adpid 6 replaces the cache, so only a higher adpid gets through.
		serveAds(ads().replace("\"adpid\": \"5\"", "\"adpid\": \"6\""));
		AdSdkTool.loadAdData(app, AdTypeEnum.AD_LIST);
		assertTrue(DataSave.load(app, FilePath.AdListTxtName).contains("\"adpid\":\"6\""));
		// An empty array as the reply empties the cached list, so load returns "".
		serveAds("[]");
		AdSdkTool.loadAdData(app, AdTypeEnum.AD_LIST);
		assertEquals("", DataSave.load(app, FilePath.AdListTxtName));
	}

	/** The notification that the push timer posts, once it shows that intent. */
	private Intent pushed(String action) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The one-element array lets the lambda hand the matched intent back out, since a lambda
		// can only capture effectively final locals.
		Intent[] intent = new Intent[1];
		waitFor("a push notice", () -> {
			List<Notification> all = shadowOf(manager).getAllNotifications();
			if (all.isEmpty()) {
				return false;
			}
			intent[0] = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
			// Intents without an action are matched by the class of their component, which is how
			// the detail screen intent is recognised.
			return action.equals(intent[0].getAction() == null ? intent[0].getComponent().getClassName() : intent[0].getAction());
		});
		return intent[0];
	}

	@Test
	public void thePushNoticeOpensTheDownloadUrlOrTheDetailScreen() throws Exception {
		ServiceController<MyService> service = init("19", new CopyOnWriteArrayList<>());
		Intent intent = pushed(Intent.ACTION_VIEW);
		// By default the notice opens the APK URL of the first ad with ACTION_VIEW.
		assertEquals("http://127.0.0.1:8765/files/game.apk", intent.getDataString());
		service.destroy();

		// Setting notType makes the notice open the detail screen with the first ad's GameBean
		// instead.
		MyService.notType = true;
		service = init("19", new CopyOnWriteArrayList<>());
		intent = pushed(AdDetailActivity.class.getName());
		GameBean bean = (GameBean) intent.getSerializableExtra(Tools.game_key);
		assertNotNull(bean);
		assertEquals("Tower Quest", bean.gameName);
		service.destroy();
	}
}
