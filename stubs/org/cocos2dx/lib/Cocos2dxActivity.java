/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). Not the
 * engine: it shows the view that onCreateView() returns and runs no game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
