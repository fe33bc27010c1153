/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here).
 * It keeps only what the game's activities use: the iPackageVersion field that they set, and an
 * onCreate that runs init(), which shows the view from onCreateView() as the content. No renderer
 * and no native engine run behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	protected int iPackageVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * cocos2d-x's init() also adds a text-input field around the view.
	 */
	public void init() {
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
