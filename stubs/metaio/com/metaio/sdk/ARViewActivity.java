/*
 * Stand-in for the AR engine and renderer (AR SDK), its activity: it creates the SDK object,
 * the sensors and the surface, and runs the render loop on the main looper.
 */
package com.metaio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKCallback;

public abstract class ARViewActivity extends Activity {

	protected MetaioSDK metaioSDK;
	protected Sensors mSensors;
	protected RenderSurface mSurfaceView;
	private boolean contentsLoaded = false;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			onDrawFrame();
			mSurfaceView.postDelayed(this, 16);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metaioSDK = new MetaioSDK();
		mSensors = new Sensors();
		mSurfaceView = new RenderSurface();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!contentsLoaded) {
			contentsLoaded = true;
			loadContents();
		}
		mSurfaceView.post(frame);
	}

	@Override
	protected void onPause() {
		mSurfaceView.removeCallbacks(frame);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		onSurfaceDestroyed();
		super.onDestroy();
	}

	/** A touch that no view takes picks the geometry under it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			IGeometry geometry = metaioSDK.getGeometryFromViewportCoordinates((int) event.getX(), (int) event.getY(), true);
			if (geometry != null) {
				onGeometryTouched(geometry);
			}
		}
		return true;
	}

	public void onDrawFrame() {
	}

	public void onSurfaceDestroyed() {
		mSurfaceView.removeCallbacksAndMessages(null);
	}

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);

	protected abstract int getGUILayout();

	protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();
}
