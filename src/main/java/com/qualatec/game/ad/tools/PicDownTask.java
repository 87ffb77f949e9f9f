/*
 * Downloads one image over HTTP on a background thread and, back on the UI thread, shows it in up
 * to two image views and hands it to Tools.saveMyBitmap with the stored path. The URL comes from
 * the execute argument, while picPath only names where the result goes, so the two can differ.
 * With isDetail set, the first view gets a copy scaled to half the screen height, which needs the
 * context that only the four-argument constructor supplies.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class PicDownTask extends AsyncTask<String, Integer, Bitmap>{
	private String picPath;
	private ImageView imgView;
	private Bitmap bitmap;
	private boolean isDetail=false;
	private Context context;
	private ImageView imageView2;
	
	public PicDownTask(Context context,ImageView imgView,String picPath,boolean isDetail){
		this.imgView=imgView;
		this.picPath=picPath;
		this.isDetail=isDetail;
		this.context=context;
	}
	public PicDownTask(ImageView imgView,ImageView imageView2,String picPath){
		this.imgView=imgView;
		this.picPath=picPath;
		this.imageView2 = imageView2;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		bitmap=downloadSmallPic(params[0]);
		return bitmap;
	}
	/**
	 * Returns the bitmap field, which is only assigned on an HTTP 200 response; otherwise,
	 * including any caught exception, it returns null, because a task instance executes once and
	 * the field starts null.
	 */
	private Bitmap downloadSmallPic(String picPath){
		try {
			System.out.println("图片地址:"+picPath);
			URL url = new URL(picPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(inStream);
				inStream.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		System.out.println("返回的图片："+bitmap);
		if(bitmap!=null){
			if(imgView!=null){
				if(isDetail){
					imgView.setImageBitmap(dealBitmap(bitmap));
				}else {
					imgView.setImageBitmap(bitmap);
				}
				
			}
			if (imageView2 != null) {
				imageView2.setImageBitmap(bitmap);
			}
			// A null picPath, which the callers pass for paths outside the picture folder, skips
			// saving.
			try {
				if(picPath != null)
					Tools.saveMyBitmap(picPath, bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private Bitmap dealBitmap(Bitmap bitmap){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int height=wm.getDefaultDisplay().getHeight()/2;
		Matrix matrix = new Matrix();
		// Uniform scale by height: on a 1920-pixel-high display the target is 960, so a 480-high
		// bitmap gets factor 2.0 and its width doubles too.
		float scaleHeight=(float)height/bitmap.getHeight();
		matrix.postScale(scaleHeight, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true); 
	}
}
