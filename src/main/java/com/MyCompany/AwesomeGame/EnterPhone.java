/*
 * Shows a phone-number entry screen whose enter button starts a payment through MobilePayer and
 * then closes the screen. When the payment callback reports code 0, the typed number is posted to
 * the handler, which uploads it with the user id as JSON if the network is up. Each result code is
 * also reported to the native game through MyGame. The close icon and the back key both finish the
 * screen and report code 2000, the same code the cancel branch forwards.
 */
package com.MyCompany.AwesomeGame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.magic.bean.PlayPhoneNumVo;
import com.magic.qualatec.net.HttpAsyncTask;
import com.magic.qualatec.net.UploadCallback;
import com.qualatec.game.ad.tools.Tools;
import com.qualatec.game.ad.tools.Resource;
import com.qualatec.securitypay.IPayCallback;
import com.qualatec.securitypay.MobilePayer;

import java.util.UUID;

import org.json.JSONObject;

public class EnterPhone extends FragmentActivity{
	/**
	 * Set in onCreate; the listeners and the payment callback finish the screen and show toasts
	 * through it.
	 */
	private static Activity context;
	private EditText phone;
	/**
	 * Built together with the activity on the main thread, so messages are handled there. Only
	 * what 1 is handled, and its obj must be the phone string. With no network the number is
	 * dropped and not retried.
	 */
	Handler handler = new Handler() {   
        public void handleMessage(Message msg) {  
            if (msg.what == 1) { 
            	boolean isTrue = Tools.isNetworkAvailable(MyGame.context);
        		if (isTrue) {
        			uploadPhone((String) msg.obj);
        		} 
            }  
        }  
    }; 

	/**
	 * Serializes the number and the first entry of MyGame.getUserId_2 with Gson and sends them
	 * through HttpAsyncTask. The reply is only logged, with an Integer 1 counting as success and
	 * null logged separately.
	 */
	private void uploadPhone(String str) {
		PlayPhoneNumVo vo = new PlayPhoneNumVo();
		vo.setPhoneNums(str);
		vo.setUid(MyGame.getUserId_2()[0]);
		Gson gson = new Gson();
		String requestmessage = gson.toJson(vo);
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(new UploadCallback() {
			@Override
			public void responseData(Object returnObject) {
				if (returnObject == null) {
					Log.i("uploaddata", "结果为空");
				} else {
					int result = ((Integer) returnObject).intValue();
					if (result == 1) {
						Log.i("uploaddata", "上传成功");
					} else {
						Log.i("uploaddata", "上传失败");
					}
				}
			}
		}, requestmessage);
		httpAsyncTask.execute(2);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(Resource.getLayout(this, "tw_enterphone"));
		context = this;
		
		Button enter = (Button) findViewById(Resource.getId(this, "tw_enter"));
		phone = (EditText) findViewById(Resource.getId(this, "tw_phone"));
		
		enter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// MobilePayer is given MyGame.context rather than this screen, which is finished
				// just before the pay call.
				context.runOnUiThread(new Runnable() {
							public void run() {
								IPayCallback callback = new IPayCallback() {
									@Override
									public void onPayCallback(int code, String msg,
											String orderNumber) {
										switch (code) {
										case 0:
										    // The number is read when the callback fires, not when
										    // enter was pressed.
										    String phonestr = phone.getText().toString();
                                            Message msg1 = new Message();
                                            msg1.what = 1;
                                            msg1.obj = phonestr;
                                            handler.sendMessage(msg1);
											Toast.makeText(context, "\u05a7支付成功", Toast.LENGTH_LONG).show();
											MyGame.payCallbackEvent(code);
											MyGame.uploadPayInfo();
											break;
										case 2000:
											Toast.makeText(context, "支付取消", Toast.LENGTH_LONG).show();
											MyGame.payCallbackEvent(code);
											break;
										case 1000:
											Toast.makeText(context, "\u05a7支付失败"+msg, Toast.LENGTH_LONG)
													.show();
											MyGame.payCallbackEvent(code);
											break;
										default:
											Toast.makeText(context, msg + " " + msg, Toast.LENGTH_LONG).show();
											MyGame.payCallbackEvent(code);
											break;
										}
									}
								};
								// A random UUID string has 36 characters, so keeping 17 gives 8
								// hex digits, a hyphen, 4 hex digits, a hyphen and 3 hex digits,
								// e.g. 123e4567-e89b-12d.
								String orderNumber = UUID.randomUUID().toString().substring(0, 17);
								JSONObject msg = new JSONObject();
								try {
								    msg.put("payCode", "20020007");
								    msg.put("orderNumber", orderNumber);
								    context.finish();
								    MobilePayer.pay(msg.toString(),MyGame.context, callback,2000);
							    } catch(Exception e) {
							        
							    }
							}
						});
			}
		});
		
		ImageView close = (ImageView) findViewById(Resource.getId(this, "imageView1"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				context.finish();
				MyGame.payCallbackEvent(2000);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch events unconsumed by this activity.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back finishes the screen and reports code 2000 to the native side, as the close icon
    	// does. Every other key returns true, marking it handled.
    	switch(event.getKeyCode()) { 
        case KeyEvent.KEYCODE_BACK: 
        	context.finish();
			MyGame.payCallbackEvent(2000);
        	return false; 
        default: 
        	break;
    	} 
    	    
    	return true;
	}
}
