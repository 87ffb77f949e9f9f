package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's host activity. There is no GL thread and no renderer:
 * runOnGLThread runs the Runnable at once, and Back calls onUserBackUp().
 */
public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike cocos2d-x, no layout with an edit box wraps the view.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void onBackPressed() {
		onUserBackUp();
	}

	public void onUserBackUp() {
	}
}
