/*
 * Hosts the Cocos2d-x game and bridges it to payment, social, analytics and local storage
 * services. Its static methods are entry points for game code; most move their work onto the UI
 * thread. Pay codes and presents go back to native code on the GL thread. A payment stores
 * chapter, floor and pay code in instance fields so that a code 0 result can upload them with the
 * user id. A timer posts a message every minute so the main-thread handler queries the local
 * database when the network is available.
 */
package com.MyCompany.AwesomeGame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.magic.bean.PayInfoVo;
import com.magic.qualatec.net.HttpAsyncTask;
import com.magic.qualatec.net.SqliteUtil;
import com.magic.qualatec.net.UploadCallback;
import com.qualatec.game.ad.tools.Tools;
import com.qualatec.analytics.QualaTecAgent;
import com.qualatec.securitypay.IExitCallback;
import com.qualatec.securitypay.IPayCallback;
import com.qualatec.securitypay.IUpdateCallback;
import com.qualatec.securitypay.MobilePayer;
import com.qualatec.social.PresentCallback;
import com.qualatec.social.Social;
import com.qualatec.social.callback.TwInitCallback;
import com.testin.agent.TestinAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGame extends Cocos2dxActivity {
	/**
	 * Set in onCreate; every static entry point dereferences it, so none may run before onCreate.
	 */
	public static MyGame context;

	static {
		// Loads the native game library when the class is initialized, before any native method
		// below can be called.
		System.loadLibrary("cocos2dcpp");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initAll and checkUpdate, which both read context.
		context = this;
		initAll();
		this.checkUpdate();
		Social.getPresent(presentCallback);
		QualaTecAgent.init(this);
		TestinAgent.init(this);
		// The first run is immediate, then once every 60 * 1000 ms, one minute, until onDestroy
		// cancels the timer.
		timer.schedule(task, 0, 60 * 1000);
	}
	
	/**
	 * Shared by pay. Every branch forwards the code to the native side through payCallbackEvent,
	 * and only code 0 also uploads the stored pay info.
	 */
	static IPayCallback callback = new IPayCallback() {
		@Override
		public void onPayCallback(int code, String msg, String orderNumber) {
			switch (code) {
			case 0:
				payCallbackEvent(code);
				MyGame.uploadPayInfo();
				Toast.makeText(context, "\u05a7支付成功", Toast.LENGTH_LONG).show();
				break;
			case 1000:
				payCallbackEvent(code);
				Toast.makeText(context, "\u05a7支付失败"+msg, Toast.LENGTH_LONG)
						.show();
				break;
			case 2000:
				payCallbackEvent(code);
				Toast.makeText(context, "支付取消", Toast.LENGTH_LONG).show();
				break;

			default:
				payCallbackEvent(code);
				Toast.makeText(context, msg + " " + msg, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Runs its task on a background thread, which is why the task posts to the handler instead of
	 * touching the database itself.
	 */
	private final Timer timer = new Timer();

	/**
	 * Waits 500 ms on the handler. Then, on the UI thread, it records chapter, floor and a fixed
	 * pay code and opens EnterPhone for result with request code 0. These fields are what
	 * uploadPayInfo sends if EnterPhone's payment returns code 0.
	 */
	public static void startEnterPhone(final String chapter, final String floor) {
		context.handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	context.runOnUiThread(new Runnable() {
					public void run() {
						context.payChapter = new String(chapter);
						context.payFloor = new String(floor);
						context.payCode = "20020007";
						Intent i = new Intent(context, EnterPhone.class);
						context.startActivityForResult(i, 0);
					}
		    	});
		    }	
		}, 500L);
	}

	/**
	 * Null until pay or startEnterPhone runs; uploadPayInfo sends nothing while any of the three
	 * is null.
	 */
	public String payChapter = null;
	public String payFloor = null;
	public String payCode = null;

	private void initAll() {
		MobilePayer.init(context);
		Social.initSdk(context, 1000002L, "YOUR_APP_KEY",
				10001L, false, new TwInitCallback() {
					@Override
					public void responseData(String message) {
						// The init reply is parsed as JSON and its code read; a parse failure is
						// only printed.
						JSONObject json;
						try {
							json = new JSONObject(message);
							json.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void uploadData() {
		SqliteUtil.openDB(context);
		SqliteUtil.query();
	}

	/**
	 * Bound to the main thread. Message 1 comes from the timer and queries the database only when
	 * the network is available; message 2226 opens EnterPhone with request code 0.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				boolean isTrue = Tools.isNetworkAvailable(context);
				if (isTrue) {
					uploadData();
				}
			} else if (msg.what == 2226) {
				Intent i = new Intent(MyGame.context, EnterPhone.class);
				context.startActivityForResult(i, 0);
			}
		}
	};

	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	public static void uploadDataWhenCheckOut(
			final String qualatecLocalizationRoundScore,
			final String highestDungeon01Chapter,
			final String highestDungeon01Floor,
			final String maxAttackStrength, final String maxPortalTime,
			final String experienceTotal, final String cion) {
		
		// Hands the seven values to SqliteUtil on the UI thread, in the order received.
		context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SqliteUtil.uploadDataWhenCheckOut(qualatecLocalizationRoundScore,
                        highestDungeon01Chapter, highestDungeon01Floor, maxAttackStrength,
                        maxPortalTime, experienceTotal, cion);
            }
        });
	}


	private void checkUpdate() {
		context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	MobilePayer.checkUpdate(context, new IUpdateCallback() {
        			@Override
        			public void onUpdateResult(boolean isForcedUpdate,int statusCode,int curVersionCode,int latestVersionCode,String err) {
        				// Only status 4 or 7 with a forced update closes the game; any other
        				// status, or an unforced update, leaves it running.
        				switch (statusCode) {
        				case 4:
        				case 7:
        					if (isForcedUpdate) {
        						context.finish();
        					}
        					break;
        				}
        			}
        		}, 3);
            }
        });
	}

	/**
	 * Native game code runs on the GL renderer thread, so the code is delivered there rather than
	 * called from the payment or UI thread.
	 */
	static public void payCallbackEvent(final int type) {
		context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativePayCallback(type);
            }
        });
	}

	static public native void nativePayCallback(int type);
	/**
	 * Chapter and floor must be decimal integers: "3" and "12" become 3 and 12, while a
	 * non-numeric string makes Integer.parseInt throw NumberFormatException. The server reply is
	 * only logged, with an Integer 1 counting as success.
	 */
	public static void uploadPayInfo() {
		if (context.payChapter == null || context.payFloor == null
				|| context.payCode == null)
			return;
		PayInfoVo vo = new PayInfoVo();
		vo.setUid(getUserId_2()[0]);
		vo.setChapter(Integer.parseInt(context.payChapter));
		vo.setFloor(Integer.parseInt(context.payFloor));
		vo.setType(context.payCode);
		Gson gson = new Gson();
		String requestmessage = gson.toJson(vo);
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(new UploadCallback() {
			@Override
			public void responseData(Object returnObject) {
				if (returnObject == null) {
					Log.i("uploaddata", "上传支付结果为空");
				} else {
					int result = ((Integer) returnObject).intValue();
					if (result == 1) {
						Log.i("uploaddata", "上传支付信息成功");
					} else {
						Log.i("uploaddata", "上传支付信息失败");
					}
				}
			}
		}, requestmessage);
		httpAsyncTask.execute(3);
	}

	public static void pay(final String payCode, final String chapter,
			final String floor) {
		// Stored before posting, so they are in place by the time the shared callback may call
		// uploadPayInfo.
		context.payChapter = new String(chapter);
		context.payFloor = new String(floor);
		context.payCode = new String(payCode);
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Keeps 17 characters of a random UUID, e.g. 123e4567-e89b-12d, as EnterPhone
				// does.
				String orderNumber = UUID.randomUUID().toString().substring(0,
						17);
				JSONObject msg = new JSONObject();
				try {
					msg.put("payCode", payCode);
					msg.put("orderNumber", orderNumber);
					MobilePayer.pay(msg.toString(), context, callback, 2000);
				} catch (Exception e) {

				}
			}
		});
	}

	@Override
	public void onUserBackUp() {
		exitGame();
	}

	public void exitGame() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When MobilePayer provides its own exit flow, confirming it finishes the activity
				// and then ends the process with System.exit(0). Otherwise a plain dialog is shown
				// whose exit button only finishes the activity.
				if (MobilePayer.twExitstate()) {
					MobilePayer.twExit(context, new IExitCallback() {
						@Override
						public void onConfirmExit() {
							context.finish();
							System.exit(0);
						}

						@Override
						public void onCancelExit() {

						}
					});
				} else {
					new AlertDialog.Builder(context)
							.setTitle("退出游戏")
							.setMessage("确定退出?")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
										}
									})
							.setPositiveButton("退出",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											context.finish();
										}
									}).show();
				}
			}
		});
	}

	public static void viewMoreGame() {
		// Does nothing when MobilePayer reports the more-games view as unavailable.
		if (MobilePayer.viewMoreGameststate()) {
			MobilePayer.viewMoreGames(context);
		}
	}

	public static void login() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Social.Login(context, true, null);
			}
		});
	}

	public static void showMessageBox() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Social.showmessageBox(context);
			}
		});
	}

	public static void showTopList() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Social.showFriend(context);
			}
		});
	}

	public static void takeScreenToShare(Context ctx) {
		Social.takeScreenShotToShare(context, context);
	}

	/**
	 * Index 0 of this array is used as the uid in both the phone and the pay-info uploads.
	 */
	public static String[] getUserId_2() {
		return Social.getUserIdandNickName();
	}

	/**
	 * Like payCallbackEvent, forwards the present value to native code on the GL thread.
	 */
	static PresentCallback presentCallback = new PresentCallback() {
		@Override
		public void getPresentCallback(final int present) {
			context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeGetPresent(present);
                }
            });
		}
	};
	
	static native void nativeGetPresent(int present);

	@Override
	protected void onResume() {
		// Each lifecycle event is forwarded to MobilePayer before the superclass runs; analytics
		// login and logout events are sent after it.
		MobilePayer.onResume(this);
		super.onResume();
		QualaTecAgent.onEventLogin(this, "游戏");
	}

	@Override
	protected void onPause() {
		MobilePayer.onPause(this);
		super.onPause();
		QualaTecAgent.onEventLogout(this, "游戏");
	}

	@Override
	protected void onStop() {
		MobilePayer.onStop(this);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		MobilePayer.onRestart(this);
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		MobilePayer.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for a 16-bit RGB 565 colour buffer with no alpha, a 16-bit depth buffer and an
		// 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	protected void onDestroy() {
		Social.destroy(context);
		SqliteUtil.closeDB();
		// Cancelling stops the minute task, so it no longer posts to the handler once the activity
		// is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Each analytics hook logs its arguments and sends its event from the UI thread.
	 */
	public static void playerPassedFloor(final int floor) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("USE", "###############" + floor);
				QualaTecAgent.onEventClearancetype(context, "游戏房间", floor, 1);
			}
		});
	}
	
	public static void playerUseProperty(final int floor, final int type, final int cost) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("USE", "###############" + floor+ " " + type + " " + cost);
				QualaTecAgent.onEventUsepropos(context, "游戏场", floor, type, cost);
			}
		});
	}
	
	public static void playerGetProperty(final int floor, final int type, final int cost) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("USE", "###############" + floor+ " " + type + " " + cost);
				QualaTecAgent.onEventGetprops(context, "游戏场", floor, type, cost, 2);
			}
		});
	}
}
