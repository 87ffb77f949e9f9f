/*
 * Full-screen ad carousel that loads the same cached or downloaded ad list as the quit screen and
 * shows the first game. The player can step through the games, install the one shown, or open its
 * details. setGameView and getJsonData fill gameList, possibly on a worker thread, and a message
 * to the handler draws gameList[index] on the main thread. Every touch target starts disabled and
 * is enabled only by setAdScreen, so no click can read from an empty list.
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

import com.qualatec.game.ad.bean.GameBean;
import com.qualatec.game.ad.service.HttpDataNet;
import com.qualatec.game.ad.tools.DataSave;
import com.qualatec.game.ad.tools.DownAPKTool;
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
public class ScreenAdActivity extends Activity {

    private Context context = this;
    /**
     * Filled only by getJsonData; while it is empty, the disabled clicks keep every handler from
     * reaching gameList.get.
     */
    private ArrayList<GameBean> gameList;
    private Button nextBtn;
    private Button installBtn;
    private GameBean gameBean;
    private Intent intent;
    /**
     * Starts at the first game and is moved by the next button; the detail click and the handler
     * both read it.
     */
    private int index = 0;

    /**
     * Created on the main thread, so parse results from the download thread are drawn there; on
     * first load it shows gameList[0].
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (gameList.size() != 0) {
                setAdScreen(gameList.get(index));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Resource.getLayout(this, "screen_view"));

        setGameView();
        nextBtn = (Button) findViewById(Resource.getId(this, "nextAdBtn"));
        installBtn = (Button) findViewById(Resource.getId(this, "downAdBtn"));
        // Opens the details of the shown game and closes this screen, so going back from the
        // details does not return to this ad.
        findViewById(Resource.getId(this, "screenAdLayout")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 点击事件

                intent = new Intent(ScreenAdActivity.this, AdDetailActivity.class);
                intent.putExtra(Tools.game_key, gameList.get(index));
                startActivity(intent);
                finish();

            }
        });
        installBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Uses the gameBean field that setAdScreen set, which is always the game currently
                // drawn.
                DownAPKTool.downAPK(context, gameBean);

            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 点击事件
                if (index < gameList.size() - 1) {
                    index++;
                    setAdScreen(gameList.get(index));
                } else {
                    index = 0;
                    setAdScreen(gameList.get(index));
                }
            }
        });
        // Must come after the listeners are attached, because setOnClickListener makes a view
        // clickable again and would undo an earlier false.
        setBtnFocus(false);
    }

    private void setBtnFocus(boolean tag) {
        // 是否可以点击
        findViewById(Resource.getId(context, "screenAdLayout")).setClickable(tag);
        installBtn.setClickable(tag);
        nextBtn.setClickable(tag);
        if (tag) {
            nextBtn.setTextColor(Resource.getColor(context, "blue"));
            installBtn.setBackgroundResource(Resource.getDrawable(context, "intstall_btn_bg"));
            nextBtn.setBackgroundResource(Resource.getDrawable(context, "next_btn_bg"));
        } else {
            nextBtn.setTextColor(Resource.getColor(context, "white"));
            installBtn.setBackgroundResource(Resource.getDrawable(context, "no_fouce_btn"));
            nextBtn.setBackgroundResource(Resource.getDrawable(context, "no_fouce_btn"));
        }
    }

    private void setGameView() {
        gameList = new ArrayList<GameBean>();
        // A non-empty cache is parsed at once; only a missing or empty cache leads to a download.
        String str = DataSave.load(context, FilePath.AdScreenTxtName);
        if (str != null && !str.equals("")) {
            getJsonData(str);
        } else {
            if (Tools.isNetworkAvailable(context)) {
                // The request carries device and app identifiers; after saving the reply, this
                // thread calls setGameView again, which now finds the cache and parses it here.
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
                // With neither cache nor network the screen has nothing to show, so it closes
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
        // For example, downloads "12" gives "12万人安装 " followed by the size text.
        downloadsTxt.setText(gameBean.gameDownloads + "万人安装 " + this.gameBean.gameSize);
        infoTxt.setText(gameBean.gameInfo);
        ImageView view = (ImageView) findViewById(Resource.getId(context, "imageView1"));
        // Levels "5" and "4" get their own badges; every other value uses the third drawable.
        if (gameBean.gameLevel.equals("5")) {
            view.setImageResource(Resource.getDrawable(context, "you"));
        } else if (gameBean.gameLevel.equals("4")) {
            view.setImageResource(Resource.getDrawable(context, "liang"));
        } else {
            view.setImageResource(Resource.getDrawable(context, "zhong"));
        }
        String filePath = FilePath.Pic_Path + "/" + gameBean.gameId + "/"
                + Tools.getPath_picName(gameBean.gameLogoUrl);
        // The path is built from server values, so the logo is loaded only when the path resolves
        // inside the picture folder.
        if (isInsideFolder(FilePath.Pic_Path, filePath)) {
            setImageView(logoImg, filePath, gameBean.gameLogoUrl);
        }
        // Clicks are enabled only here, once a game is on screen, so the detail, install and next
        // handlers always find a non-empty list and a set gameBean.
        setBtnFocus(true);

    }

    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical resolution turns /a/pic/../x.png into /a/x.png, which fails against base
            // /a/pic; the added separator stops /a/pictures from matching.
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
                // Read before the code check, so a reply lacking appinfos throws JSONException and
                // the cache is deleted.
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
                        bean.showImgUrlLists.add(job.getString("showimgsurl1"));
                        bean.showImgUrlLists.add(job.getString("showimgsurl2"));
                        bean.showImgUrlLists.add(job.getString("showimgsurl3"));
                        bean.showImgUrlLists.add(job.getString("showimgsurl4"));
                        // Screenshots one to four must be present or the whole parse fails; the
                        // fifth is optional.
                        if (job.has("showimgsurl5")) {
                            bean.showImgUrlLists.add(job.getString("showimgsurl5"));
                        }
                        bean.print();
                        gameList.add(bean);
                    }
                }
                // Sent whether or not games were added; with an empty list the handler draws
                // nothing and the controls stay disabled.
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

    private void setImageView(ImageView view, String filePath, String imageUrl) {
        // When the file is missing or undecodable, the bitmap is null and PicDownTask fetches the
        // image from imageUrl for this view and path.
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if (bmp != null) {
            view.setImageBitmap(bmp);
        } else {
            PicDownTask downImgTask = new PicDownTask(null, view, filePath, false);
            downImgTask.execute(imageUrl);
        }
    }

}
