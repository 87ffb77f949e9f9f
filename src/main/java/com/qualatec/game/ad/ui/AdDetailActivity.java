/*
 * Shows one game's detail screen from a GameBean passed in the intent under Tools.game_key: name,
 * description, install count and size, a rating image, the logo, up to five screenshots and a
 * download button that hands the bean to DownAPKTool. Each image is first read from a per-game
 * file under FilePath.Pic_Path and otherwise downloaded by PicDownTask, which scales it to half
 * the screen height and passes that same path on for saving. Every layout, view and drawable is
 * found by name through Resource.
 */
package com.qualatec.game.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.game.ad.bean.GameBean;
import com.qualatec.game.ad.tools.DownAPKTool;
import com.qualatec.game.ad.tools.FilePath;
import com.qualatec.game.ad.tools.PicDownTask;
import com.qualatec.game.ad.tools.Resource;
import com.qualatec.game.ad.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AdDetailActivity extends Activity {
	private Context context = this;
	private TextView gameNameTxt; // 游戏名
	private TextView gameDownLoadsTxt;// 安装次数和安装包大小
	private TextView gameInfoTxt;// 游戏说明
	private ImageView gameLogoImg;// 游戏logo
	private ArrayList<ImageView> imageList;// 游戏的五张图片
	private Button gameDownBtn;// 下载按钮
	/**
	 * True only when the intent carried a GameBean; only setTxt checks it.
	 */
	private boolean hasGameBean = false;
	private GameBean gameBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Resource.getLayout(context, "ad_detail_view"));
		hasGameBean = setGameBean();
		init();
	}

	private boolean setGameBean() {
		gameBean = (GameBean) getIntent().getSerializableExtra(Tools.game_key);
		if (null != gameBean) {
			return true;
		} else {
			return false;
		}
	}

	private void setBack() {
		findViewById(Resource.getId(context, "title_bar_back")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		gameNameTxt = (TextView) findViewById(Resource.getId(context, "gameNameTxt"));
		gameDownLoadsTxt = (TextView) findViewById(Resource.getId(context, "gameDownLoadsTxt"));
		gameInfoTxt = (TextView) findViewById(Resource.getId(context, "gameInfoTxt"));
		gameLogoImg = (ImageView) findViewById(Resource.getId(context, "gameLogoImg"));
		setBack();
		// getImageList must run before setImageList, which indexes the five views it collects.
		getImageList();
		setTxt();
		setGameLogoImg();
		setImageList();
		setDownBtn();
	}

	private void setTxt() {
		if (hasGameBean) {
			gameNameTxt.setText(gameBean.gameName);
			gameInfoTxt.setText(gameBean.gameInfo);
			gameDownLoadsTxt.setText(gameBean.gameDownloads + " 次安装 " + gameBean.gameSize);

			ImageView imageView1 = (ImageView) findViewById(Resource.getId(context, "imageView1"));
			// Level "5" maps to you, "4" to liang and any other value to zhong.
			if (gameBean.gameLevel.equals("5")) {
				imageView1.setImageResource(Resource.getDrawable(context, "you"));
			} else if (gameBean.gameLevel.equals("4")) {
				imageView1.setImageResource(Resource.getDrawable(context, "liang"));
			} else {
				imageView1.setImageResource(Resource.getDrawable(context, "zhong"));
			}
		}
	}

	/*
	 * 初始化imageview
	 */
	private void getImageList() {
		imageList = new ArrayList<ImageView>();
		imageList.add((ImageView) findViewById(Resource.getId(context, "gameImage1")));
		imageList.add((ImageView) findViewById(Resource.getId(context, "gameImage2")));
		imageList.add((ImageView) findViewById(Resource.getId(context, "gameImage3")));
		imageList.add((ImageView) findViewById(Resource.getId(context, "gameImage4")));
		imageList.add((ImageView) findViewById(Resource.getId(context, "gameImage5")));
	}

	/*
	 * 设置游戏logo
	 */
	private void setGameLogoImg() {
		// Like setImageList, this reads gameBean without checking hasGameBean, so the screen needs
		// the extra to be present.
		String filePath = FilePath.Pic_Path + "/" + gameBean.gameId + "/"
				+ Tools.getPath_picName(gameBean.gameLogoUrl);

		setImageView(gameLogoImg, filePath, gameBean.gameLogoUrl);
	}

	/*
	 * 设置游戏图片
	 */
	private void setImageList() {
		for (int i = 0; i < imageList.size(); i++) {
			// Slots beyond the available URLs are hidden: a game with four screenshot URLs shows
			// gameImage1 to gameImage4 and sets gameImage5 to GONE.
			if (i < gameBean.showImgUrlLists.size()) {
				String filePath = FilePath.Pic_Path + "/" + gameBean.gameId + "/"
						+ Tools.getPath_picName(gameBean.showImgUrlLists.get(i));

				setImageView(imageList.get(i), filePath, gameBean.showImgUrlLists.get(i));

			} else {
				imageList.get(i).setVisibility(View.GONE);
			}
		}
	}

	private void setImageView(ImageView imageView, String filePath, String url) {
		// A path that resolves outside the picture folder is dropped, so nothing is read from it
		// and PicDownTask, given a null path, shows the download without saving it.
		if (!isUnderPicPath(filePath)) {
			filePath = null;
		}
		// Cached and downloaded images end up the same height, since a cache hit goes through
		// dealBitmap here and the download runs with isDetail true.
		Bitmap bitmap = filePath != null ? BitmapFactory.decodeFile(filePath) : null;
		System.out.println(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(dealBitmap(bitmap));
		} else {
			PicDownTask downTask = new PicDownTask(context, imageView, filePath, true);
			downTask.execute(url);
		}
	}

	private static boolean isUnderPicPath(String filePath) {
		try {
			String base = new File(FilePath.Pic_Path).getCanonicalPath();
			// The trailing separator keeps a sibling folder such as /pics2/a.png from matching
			// base /pics by plain prefix; canonical paths also resolve any .. segments in the game
			// id or picture name first.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void setDownBtn() {
		gameDownBtn = (Button) findViewById(Resource.getId(context, "gameDownBtn"));
		gameDownBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DownAPKTool.downAPK(AdDetailActivity.this, gameBean);

			}
		});
	}

	private Bitmap dealBitmap(Bitmap bitmap) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight() / 2;
		Matrix matrix = new Matrix();
		float scaleHeight = (float) height / bitmap.getHeight();
		matrix.postScale(scaleHeight, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
