/*
 * Lists games parsed from the ad list JSON that DataSave keeps under FilePath.AdListTxtName; this
 * screen reads only that stored text and fetches nothing itself. getAdlist loads the text,
 * getJsonData rebuilds gameList and posts 0 on success or 1 when there is no text or it does not
 * parse, and the handler then either binds the list or shows textView. Tapping textView shows a
 * progress dialog and runs the same load again, and tapping a row opens AdDetailActivity with that
 * row's GameBean.
 */
package com.qualatec.game.ad.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.game.ad.bean.GameBean;
import com.qualatec.game.ad.tools.DataSave;
import com.qualatec.game.ad.tools.FilePath;
import com.qualatec.game.ad.tools.Resource;
import com.qualatec.game.ad.tools.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdActivity extends Activity {
	private Context context = this;
	private ListView adListView;
	private TextView textView;
	private Intent intent;

	private Dialog dialog;
	/**
	 * Set once any non-empty text has been read and never cleared, after which failures no longer
	 * reveal textView.
	 */
	private boolean isCache = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Resource.getLayout(context, "list_ad_view"));
		adListView = (ListView) findViewById(Resource.getId(context, "adListView"));
		textView = (TextView) findViewById(Resource.getId(context, "textView1"));
		setBack();
		getAdlist();
		setTxtClick();
	}

	private void setNoTxt(boolean isShow) {
		if (isShow) {
			textView.setVisibility(View.VISIBLE);
			adListView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.GONE);
			adListView.setVisibility(View.VISIBLE);
		}
	}

	private void setTxtClick() {
		textView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The dialog is created on the first retry and reused afterwards; the handler
				// dismisses it when its message arrives.
				if (dialog == null)
					dialog = ProgressDialog.show(context, "", "正在获取...");
				if(!dialog.isShowing()){
					dialog.show();
				}
				getAdlist();
			}
		});		
	}
	private ArrayList<GameBean> gameList;

	private void getAdlist() {
		// The list is shown again first, so textView only reappears if this attempt fails.
		setNoTxt(false);
		String gameData = DataSave.load(context, FilePath.AdListTxtName);
		if(null != gameData && !gameData.equals("")){
			isCache = true;
		}
		getJsonData(gameData);
	}

	private void setAdlist() {
		adListView.setAdapter(new ListAdAdapter(gameList, context));
		adListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(context, AdDetailActivity.class);
				// Reads gameList at click time, which holds whatever the latest parse built.
				intent.putExtra(Tools.game_key, gameList.get(position));
				startActivity(intent);
			}
		});
	}

	private void getJsonData(String json) {
		gameList = new ArrayList<GameBean>();
		try {
			if (json == null || json.equals("")) {
				handler.sendEmptyMessage(1);
			} else {
				JSONObject jsonObject = new JSONObject(json);
				// appinfos is read before code is checked, so a payload without it fails even when
				// code is not 00; any other code gives an empty list but still posts 0.
				JSONArray allGameInfo = new JSONArray(jsonObject.getString("appinfos"));
				if (jsonObject.getString("code").equals("00")) {
					for (int i = 0; i < allGameInfo.length(); i++) {
						
						GameBean gameBean = new GameBean();
						
						JSONObject oneGameInfo = allGameInfo.getJSONObject(i);
						
						gameBean.gameId =oneGameInfo.getString("gameid");
						gameBean.gameName = oneGameInfo.getString("gamename");
						gameBean.gameVersion=oneGameInfo.getString("gameversion");
						gameBean.gameInfo=oneGameInfo.getString("gameinfo");
						gameBean.gameSize=oneGameInfo.getString("gamesize");
						gameBean.gameLevel=oneGameInfo.getString("gamelevel");
						gameBean.gameLogoUrl = oneGameInfo.getString("logurl");
						gameBean.gameDownloads=oneGameInfo.getString("downloads");
						gameBean.gameDownloadUrl=oneGameInfo.getString("downloadurl");
						
						// Four screenshot URLs are required and a fifth is optional, so each bean
						// holds four or five; a missing required key aborts the whole parse.
						gameBean.showImgUrlLists.add(oneGameInfo.getString("showimgsurl1"));
						gameBean.showImgUrlLists.add(oneGameInfo.getString("showimgsurl2"));
						gameBean.showImgUrlLists.add(oneGameInfo.getString("showimgsurl3"));
						gameBean.showImgUrlLists.add(oneGameInfo.getString("showimgsurl4"));
						if(oneGameInfo.has("showimgsurl5")){
							gameBean.showImgUrlLists.add(oneGameInfo.getString("showimgsurl5"));
						}
						
						gameBean.print();
						
						gameList.add(gameBean);
					}
				}
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable text is removed so the next load does not fail on it again.
			DataSave.delete(context, FilePath.AdListTxtName);
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is bound to the main thread that created the activity, so this runs only
			// after the onCreate or click that posted the message has returned.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg.what == 0) {
				setAdlist();
			} else {
				if(!isCache)
					setNoTxt(true);
			}
		}
	};

	private void setBack() {
		findViewById(Resource.getId(context, "title_bar_back")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
