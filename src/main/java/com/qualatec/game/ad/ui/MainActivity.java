/*
 * Test screen that starts the ad SDK when it opens and wires four buttons to SDK features: showing
 * a screen ad, ending the process at once, flipping the MyService.notType flag, and running the
 * SDK's quit flow. The Activity is kept in context and passed to every AdSdkTool call. Results of
 * start-up and of the quit flow come back through callbacks that either show a toast or end the
 * process.
 */
package com.qualatec.game.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.qualatec.game.ad.AdSdkTool;
import com.qualatec.game.ad.TWCallback;
import com.qualatec.game.ad.TwQuitGameCallback;
import com.qualatec.game.ad.service.MyService;
import com.qualatec.mjkillmonsters.cn360.R;

public class MainActivity extends Activity {

    private Context context;
    private Button screenAdBtn;
    private Intent intent;
    private Button listAdBtn;
    private Button quitGameBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        context = this;

        //初始化SDK
        AdSdkTool.initAdSdk(context, "19", new TWCallback() {

            @Override
            public void responseData(String responseCode) {
                // Only "01" counts as success; "02" and any other code show the same failure
                // toast.
                if (responseCode.equals("01")) {
                    Toast.makeText(context, "初始化成功", Toast.LENGTH_SHORT).show();
                } else if (responseCode.equals("02")) {
                    Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

        screenAdBtn = (Button) findViewById(R.color.gc_green);
        screenAdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AdSdkTool.showAdSreen(context);

            }
        });
        listAdBtn = (Button) findViewById(R.color.gc_light_green);
        listAdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // finish() closes this screen first, then System.exit(0) stops the whole process.
                finish();
                System.exit(0);
            }
        });
        findViewById(R.color.gc_white).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap inverts the static flag, so two taps leave it unchanged; the value is
                // shared with any other code that reads MyService.notType.
                if (MyService.notType) {
                    MyService.notType = false;
                } else {
                    MyService.notType = true;
                }
            }
        });
        quitGameBtn = (Button) findViewById(R.color.gc_gray);
        quitGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The SDK decides whether the player leaves or stays. quitGame ends the process
                // the same way the exit button does, while returnGame only shows a toast and keeps
                // this screen open.
                AdSdkTool.quitGame(context, new TwQuitGameCallback() {

                    @Override
                    public void quitGame() {
                        // 退出游戏

                        finish();

                        System.exit(0);

                    }

                    @Override
                    public void returnGame() {
                        // 返回游戏
                        Toast.makeText(MainActivity.this, "test", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
