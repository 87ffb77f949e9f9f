/*
 * Binds each GameBean to a recycled list_ad_item row: name, download count with size, description,
 * rating image and logo, plus a button that opens AdDetailActivity for that game. A row's views
 * are found once and kept in a Holder set as the row's tag. The logo comes from the per-game file
 * under FilePath.Pic_Path when present and is otherwise downloaded unscaled by PicDownTask, which
 * passes that path on for saving.
 */
package com.qualatec.game.ad.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.game.ad.bean.GameBean;
import com.qualatec.game.ad.tools.FilePath;
import com.qualatec.game.ad.tools.PicDownTask;
import com.qualatec.game.ad.tools.Resource;
import com.qualatec.game.ad.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ListAdAdapter extends BaseAdapter {
	private List<GameBean> list;
	private Context context;
	private LayoutInflater layoutInflater;

	public ListAdAdapter(List<GameBean> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Items are not looked up through the adapter; callers index their own list, as ListAdActivity
	 * does with gameList.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(Resource.getLayout(context, "list_ad_item"), null);
			holder.gameNameTxt = (TextView) convertView.findViewById(Resource.getId(context, "gameNameTxt"));
			holder.gameDownloadsTxt = (TextView) convertView.findViewById(Resource.getId(context, "gameDownLoads"));
			holder.gameInfoTxt = (TextView) convertView.findViewById(Resource.getId(context, "gameInfoTxt"));
			holder.gameLogoImg = (ImageView) convertView.findViewById(Resource.getId(context, "gameLogoImg"));
			holder.gameDownBtn = (Button) convertView.findViewById(Resource.getId(context, "gameDownBtn"));
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the views found when it was first inflated.
			holder = (Holder) convertView.getTag();
		}

		final GameBean gameBean = list.get(position);
		holder.gameNameTxt.setText(gameBean.gameName);// 游戏名称
		holder.gameDownloadsTxt.setText(gameBean.gameDownloads + "万人下载 " + gameBean.gameSize);// 游戏人气 和大小
		holder.gameInfoTxt.setText(gameBean.gameInfo);// 游戏说明

		String filePath = FilePath.Pic_Path + "/" + gameBean.gameId + "/"
				+ Tools.getPath_picName(gameBean.gameLogoUrl);

		// A path resolving outside the picture folder is replaced by null, so no file is read and
		// the downloaded logo is not saved.
		if (!isUnderPicPath(filePath)) {
			filePath = null;
		}

		Bitmap bitmap = filePath != null ? BitmapFactory.decodeFile(filePath) : null;
		if (bitmap != null) {
			holder.gameLogoImg.setImageBitmap(bitmap);
		} else {
			// No context is passed, which is enough because isDetail false means the logo is never
			// scaled.
			PicDownTask downTask = new PicDownTask(null, holder.gameLogoImg, filePath, false);
			downTask.execute(gameBean.gameLogoUrl);
		}

		// 游戏星级评价
		ImageView imageView = (ImageView) convertView.findViewById(Resource.getId(context, "imageView1"));
		if (gameBean.gameLevel.equals("5")) {
			imageView.setImageResource(Resource.getDrawable(context, "you"));
		} else if (gameBean.gameLevel.equals("4")) {
			imageView.setImageResource(Resource.getDrawable(context, "liang"));
		} else {
			imageView.setImageResource(Resource.getDrawable(context, "zhong"));
		}

		// A new listener is set on every bind, so a recycled row's button opens the bean now at
		// this position.
		holder.gameDownBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, AdDetailActivity.class);
				intent.putExtra(Tools.game_key, gameBean);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private static boolean isUnderPicPath(String filePath) {
		try {
			String base = new File(FilePath.Pic_Path).getCanonicalPath();
			// Appending the separator makes /pics2/a.png fail against base /pics; canonical paths
			// resolve .. segments before the prefix test.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	class Holder {
		private TextView gameNameTxt;
		private TextView gameDownloadsTxt;
		private TextView gameInfoTxt;
		private ImageView gameLogoImg;
		private Button gameDownBtn;
	}
}
