/*
 * Quit-confirmation screen that shows one randomly chosen game ad and reports the player's choice
 * back through AdSdkTool when it closes. setGameView fills gameList from the cached ad text, or
 * downloads and caches that text on a worker thread and then parses it. getJsonData turns the JSON
 * into GameBean objects and posts to the handler, which picks a random entry and draws it with
 * setAdScreen on the main thread. The cancel and confirm buttons store the choice in the static
 * tag, and onDestroy turns it into the matching AdSdkTool call.
 */
package com.qualatec.game.ad.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.game.ad.AdSdkTool;
import com.qualatec.game.ad.TwQuitGameCallback;
import com.qualatec.game.ad.bean.GameBean;
import com.qualatec.game.ad.service.HttpDataNet;
import com.qualatec.game.ad.tools.DataSave;
import com.qualatec.game.ad.tools.FilePath;
import com.qualatec.game.ad.tools.Installation;
import com.qualatec.game.ad.tools.MoblieSignTools;
import com.qualatec.game.ad.tools.PicDownTask;
import com.qualatec.game.ad.tools.Resource;
import com.qualatec.game.ad.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class QuitGameActivity extends Activity {

    private Context context = this;
    /**
     * Replaced with a new empty list on each setGameView call and filled only by getJsonData; it
     * stays empty when the reply code is not "00".
     */
    private ArrayList<GameBean> gameList;
    private Button cancelBtn;
    private Button confirmBtn;
    private GameBean gameBean;
    private static TwQuitGameCallback callback;

    private Intent intent;
    /**
     * Static and not reset in onCreate, so it starts at 0 and then keeps whatever the last cancel
     * or confirm tap stored, even across instances.
     */
    private static int tag = 0;// 1 退出游戏 0 返回游戏


    /**
     * Position in gameList of the ad on screen; the layout click reads it to open that same game's
     * details.
     */
    private int index = 0;

    /**
     * Built on the thread that creates the Activity, so messages sent from the download thread are
     * handled on the main thread, where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (gameList.size() != 0) {
                // Math.random() lies in [0, 1), so the product truncates to 0 .. size-1; with
                // three games and a random value of 0.7, 2.1 becomes index 2.
                index = (int) (Math.random() * gameList.size());
                System.out.println("random number " + index);
                setAdScreen(gameList.get(index));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(this, "quit_view"));

        // Runs before the buttons are found; with a cached reply the handler message is only
        // queued, so the ad is drawn after onCreate returns.
        setGameView();
        cancelBtn = (Button) findViewById(Resource.getId(this, "cancerAdBtn"));
        confirmBtn = (Button) findViewById(Resource.getId(this, "confirmAdBtn"));
        // Guarded by the list check, because before a reply arrives, or when the reply holds no
        // games, there is nothing at index to open.
        findViewById(Resource.getId(this, "screenAdLayout")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 点击事件
                if (gameList != null && gameList.size() > 0) {
                    intent = new Intent(QuitGameActivity.this, AdDetailActivity.class);
                    intent.putExtra(Tools.game_key, gameList.get(index));
                    startActivity(intent);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tag = 0;
                finish();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tag = 1;
                // The SDK logout runs before finish, so it happens before onDestroy reports the
                // quit.
                AdSdkTool.logoutAdSdk(context);
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // A tag of 1 from the confirm button becomes AdSdkTool.quitGame(); 0, including the
        // starting value, becomes AdSdkTool.returnGame().
        super.onDestroy();
        // 退出游戏
        if (tag == 1) {
            AdSdkTool.quitGame();
        } else {
            // 返回游戏
            AdSdkTool.returnGame();
        }
    }

    private void setGameView() {
        gameList = new ArrayList<GameBean>();
        // A non-empty cache is parsed at once with no network use; only a missing or empty cache
        // starts a download.
        String str = DataSave.load(context, FilePath.AdScreenTxtName);
        if (str != null && !str.equals("")) {
            getJsonData(str);
        } else {
            if (Tools.isNetworkAvailable(context)) {
                // After saving the reply this thread calls setGameView again, which now finds the
                // cache and parses it here, leaving the drawing to the handler.
                new Thread() {
                    public void run() {

                        try {
                            JSONObject json = new JSONObject();
                            json.put("imei", MoblieSignTools.getMoblieImei(context));
                            json.put("packagename", MoblieSignTools.getPackageName(context));
                            json.put("operator", MoblieSignTools.getOperatorSign(context));
                            json.put("province", MoblieSignTools.getProvinceSign(context));
                            json.put("channelid", Tools.getChannelFromAssets(context));
                            json.put("setupid", Installation.id(context));
                            HttpDataNet http = new HttpDataNet();
                            String str = http.downScreenAdData(context, json);
                            str = str.trim();
                            // An empty reply is not kept, so an empty cache doesn't download again
                            // without end.
                            if (str.equals("")) {
                                return;
                            }
                            DataSave.save(context, str, FilePath.AdScreenTxtName);
                            setGameView();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                }.start();
            } else {
                // With no cache and no network there is nothing to show, so the screen closes
                // right after the toast.
                Toast.makeText(context, "网络异常，无法显示", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void setAdScreen(GameBean gameBean) {
        this.gameBean = gameBean;
        TextView nameTxt = (TextView) findViewById(Resource.getId(context, "nameTxt"));
        TextView downloadsTxt = (TextView) findViewById(Resource.getId(context, "downloadsTxt"));
        TextView infoTxt = (TextView) findViewById(Resource.getId(context, "infoTxt"));
        ImageView logoImg = (ImageView) findViewById(Resource.getId(context, "logoImg"));
        nameTxt.setText(gameBean.gameName);
        downloadsTxt.setText(gameBean.gameDownloads + "万人安装 " + this.gameBean.gameSize);
        infoTxt.setText(gameBean.gameInfo);
        ImageView view = (ImageView) findViewById(Resource.getId(context, "imageView1"));
        // Levels "5" and "4" get their own badges; every other value falls back to the third
        // drawable.
        if (gameBean.gameLevel.equals("5")) {
            view.setImageResource(Resource.getDrawable(context, "you"));
        } else if (gameBean.gameLevel.equals("4")) {
            view.setImageResource(Resource.getDrawable(context, "liang"));
        } else {
            view.setImageResource(Resource.getDrawable(context, "zhong"));
        }
        String filePath = FilePath.Pic_Path + "/" + gameBean.gameId + "/"
                + Tools.getPath_picName(gameBean.gameLogoUrl);
        // gameId and the logo URL come from the reply, so the built path is checked first; if it
        // resolves outside the picture folder, the logo is left unset.
        if (isInsideFolder(FilePath.Pic_Path, filePath)) {
            setImageView(logoImg, filePath, gameBean.gameLogoUrl);
        }

    }

    private static boolean isInsideFolder(String base, String path) {
        try {
            // Canonical paths resolve "." and "..", so with a base of /a/pic the path
            // /a/pic/../x.png becomes /a/x.png and fails the check.
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator keeps a sibling such as /a/pictures from matching the base
            // /a/pic; a path equal to the base also fails, and any IOException counts as outside.
            return target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressWarnings("unused")
    private void getJsonData(String datajson) {
        try {
            if (datajson != null && !datajson.equals("")) {
                JSONObject jsondata = new JSONObject(datajson);
                System.out.println("1112:" + jsondata);
                // appinfos is read before the code is checked, so a reply without it throws
                // JSONException and the cache is deleted even when the code is not "00".
                JSONArray jsonAllRequest = new JSONArray(jsondata.getString("appinfos"));

                if (jsondata.getString("code").equals("00")) {

                    // 遍历数据
                    for (int i = 0; i < jsonAllRequest.length(); i++) {
                        GameBean bean = new GameBean();
                        JSONObject job = jsonAllRequest.getJSONObject(i);
                        bean.gameId = job.getString("gameid");
                        bean.gameName = job.getString("gamename");
                        bean.gameVersion = job.getString("gameversion");
                        bean.gameInfo = job.getString("gameinfo");
                        bean.gameSize = job.getString("gamesize");
                        bean.gameLevel = job.getString("gamelevel");
                        bean.gameLogoUrl = job.getString("logurl");
                        bean.gameDownloads = job.getString("downloads");
                        bean.gameDownloadUrl = job.getString("downloadurl");
                        // The first four screenshot URLs are required, and a missing one aborts
                        // the whole parse; the fifth is added only when present.
                        bean.showImgUrlLists.add(job.getString("showimgsurl1"));
                        bean.showImgUrlLists.add(job.getString("showimgsurl2"));
                        bean.showImgUrlLists.add(job.getString("showimgsurl3"));
                        bean.showImgUrlLists.add(job.getString("showimgsurl4"));
                        if (job.has("showimgsurl5")) {
                            bean.showImgUrlLists.add(job.getString("showimgsurl5"));
                        }
                        bean.print();
                        gameList.add(bean);
                    }
                }
                // Sent even when no games were added; the handler then does nothing because the
                // list is empty.
                handler.sendEmptyMessage(0);

            } else
                handler.sendEmptyMessage(0);

        } catch (JSONException e) {
            e.printStackTrace();
            // A cache that doesn't parse is dropped, so that the next screen downloads it again.
            DataSave.delete(context, FilePath.AdScreenTxtName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A file that is missing or can't be decoded gives a null bitmap; the image is then requested
     * from imageUrl through PicDownTask with this view and path.
     */
    private void setImageView(ImageView view, String filePath, String imageUrl) {
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if (bmp != null) {
            view.setImageBitmap(bmp);
        } else {
            PicDownTask downImgTask = new PicDownTask(null, view, filePath, false);
            downImgTask.execute(imageUrl);
        }
    }

    /**
     * Stores the callback in the static field, replacing any earlier one for every instance.
     */
    public static void setCallBack(TwQuitGameCallback c) {
        callback = c;
    }
}
