/*
 * Runs a single-player augmented-reality shooting game on the metaio SDK's AR view. loadContents
 * builds the radar and the laser, then calls getNextState, which shows a level banner and queues
 * level + 2 enemy ships for creation on the render thread. Each frame, onDrawFrame sways the
 * enemies from level 3 upward and takes one half-heart through decreaseHp whenever 9 full seconds
 * pass since pStart. shoot takes whatever geometry sits at the screen centre, deletes it, adds to
 * the score, and starts the next wave once enemiesList is empty. Losing the last half-heart opens
 * the game-over dialog.
 */
package com.ar.Brironor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.IRadar;
import com.metaio.sdk.jni.Rotation;
import com.metaio.sdk.jni.SensorValues;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.io.AssetsManager;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinglePlayer extends ARViewActivity {

	/**
	 * Radar overlay. getNextState adds every spawned enemy to it, and shoot hides a killed enemy's
	 * marker.
	 */
	private IRadar mRadar;
	/**
	 * Image geometry that shoot shows briefly; loadContents creates it hidden.
	 */
	private IGeometry laser;

	// The UI thread removes enemies while the render thread iterates the list.
	private CopyOnWriteArrayList<IGeometry> enemiesList = new CopyOnWriteArrayList<IGeometry>();

	/**
	 * Index of the next enemy while a wave spawns; it also indexes direction.
	 */
	private int enemyCount = 0;
	/**
	 * Six half-hearts. Each decreaseHp call hides one heart image, and reaching 0 ends the game.
	 */
	private int hp = 6;

	/**
	 * Each kill adds 50 minus the whole seconds since tStart, so a kill after 12 s adds 38 and one
	 * after 60 s adds -10.
	 */
	private int score = 0;
	private long tStart;
	/**
	 * Start of the current damage interval. It is reset after each penalty, in loadContents, and
	 * when a wave finishes spawning.
	 */
	private long pStart;
	private int level = 1;

	private int width;
	private int height;

	private MediaPlayer gunshot;

	private Rotation anim_rotation = new Rotation();
	/**
	 * Sway sign per enemy slot: 1 turns the z angle up, -1 turns it down.
	 */
	private short direction[] = new short[128];

	private Vector3d mMovement = new Vector3d();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game);

		// onStop releases this player and onResume recreates it, so shoot checks for null before
		// playing.
		gunshot = MediaPlayer.create(getBaseContext(), R.raw.laser);

		// The result is only logged below.
		boolean result = metaioSDK
				.setTrackingConfiguration("ORIENTATION", false);

		// shoot aims at the centre of this screen size.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;

		tStart = System.currentTimeMillis();

		// The damage timer starts together with the score timer.
		pStart = tStart;

		MetaioDebug.log("Tracking data loaded: " + result);
	}

	protected void loadContents() {

		// The radar must exist before getNextState, because spawning adds each enemy to it.
		mRadar = metaioSDK.createRadar();
		mRadar.setBackgroundTexture(AssetsManager.getAssetPathAsFile(
				getApplicationContext(), "radar.png"));
		mRadar.setObjectsDefaultTexture(AssetsManager.getAssetPathAsFile(
				getApplicationContext(), "purple.png"));
		mRadar.setRelativeToScreen(IGeometry.ANCHOR_TR);

		// Spawning is queued on the render thread, so the first wave appears after this method
		// returns.
		getNextState(level);

		laser = metaioSDK.createGeometryFromImage(AssetsManager
				.getAssetPathAsFile(getApplicationContext(), "laser.png"));

		laser.setVisible(false);
		laser.setScale(2);

		pStart = System.currentTimeMillis();
	}

	@Override
	public void onDrawFrame() {
		// Both SDK objects must exist before sensors can be read or enemies animated.
		if (metaioSDK != null && mSensors != null) {
			SensorValues sensorValues = mSensors.getSensorValues();
			float heading = 0.0f;

			if (sensorValues.hasAttitude()) {

				float m[] = new float[9];
				sensorValues.getAttitude().getRotationMatrix(m);

				Vector3d v = new Vector3d(m[6], m[7], m[8]);
				v.normalize();

				Random r = new Random();

				double pitch = r.nextDouble() + 1;

				heading = (float) (-Math.atan2(v.getY(), v.getX()) - Math.PI / 2.0);
			}

			final Rotation rot = new Rotation((float) (Math.PI / 2.0), 0,
					-heading);

			for (final IGeometry geo : enemiesList) {

			}

			// From level 3, each enemy's z Euler angle moves 0.1 + level / 10 degrees per frame.
			// level / 10 is integer division, so the step is 0.1 for levels 3 to 9 and 1.1 at
			// level 10. The direction flips once the angle passes -40 or 40.
			if (level > 2) {
				short i = 0;
				for (IGeometry geo : enemiesList) {
					anim_rotation = geo.getRotation();
					Vector3d angles = anim_rotation.getEulerAngleDegrees();

					if (direction[i] < 0) {
						if (angles.getZ() < -40) {
							direction[i] = 1;
						}
						angles.setZ(angles.getZ() - (0.1f + level / 10));
					} else {
						if (angles.getZ() > 40) {
							direction[i] = -1;
						} else {
							angles.setZ(angles.getZ() + (0.1f + level / 10));
						}
					}
					i++;
					anim_rotation.setFromEulerAngleDegrees(angles);
					geo.setRotation(anim_rotation);
				}
			}

			// The difference is divided by 1000 as an integer, so a penalty needs 9000 ms or more,
			// e.g. 9500 ms gives 9 > 8.
			if ((System.currentTimeMillis() - pStart) / 1000 > 8) {
				pStart = System.currentTimeMillis();
				// decreaseHp changes views, so it runs on the UI thread rather than the render
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						decreaseHp();
					}
				});
			}
		}
		super.onDrawFrame();
	}

	/**
	 * Wave n spawns n + 2 enemies, so the banner's enemiesCount - 2 shows n again.
	 */
	private void getNextState(final int level) {
		final int enemiesCount = level + 2;
		final RelativeLayout rel = (RelativeLayout) findViewById(R.id.overlay);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView text = (TextView) findViewById(R.id.overlay_text);
				text.setText("Level " + (enemiesCount - 2));
				rel.setVisibility(View.VISIBLE);
				Timer timer = new Timer();

				// The banner hides after 1400 ms. The Timer runs on its own thread, so the view
				// change is posted back to the UI thread.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rel.setVisibility(View.GONE);
							}
						});
						// Cancelling ends the timer's thread after its single task.
						timer.cancel();
					}
				}, 1400);
			}
		});

		// Runs on the render thread, where the enemy geometries are created and added to the
		// radar.
		mSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				Random r = new Random();
				// enemiesList is empty here, either on the first wave or because shoot found it
				// empty, so get(enemyCount) returns the ship just added.
				enemyCount = 0;
				while (enemyCount < enemiesCount) {
					double zRot = 0.0;

					// x is in [-700, 700], y's magnitude is in [500, 1100] with a random sign, and
					// z is in [-500, 500], so no ship spawns within 500 of zero on y.
					int x = r.nextInt(701 + 700) - 700;
					int y = r.nextInt(601) + 500;

					if (r.nextBoolean()) {
						y *= -1;
					}
					int z = r.nextInt(501 + 500) - 500;

					// More than 4 enemies means level 3 or higher, the same levels onDrawFrame
					// sways. The tilt is PI / (4 + k) with k in 0..6, i.e. between PI/10 and PI/4
					// radians, and its sign seeds direction.
					if (enemiesCount > 4) {
						zRot = Math.PI / (4 + r.nextInt(8 - 1));
						direction[enemyCount] = 1;
						if (r.nextBoolean()) {
							zRot *= -1;
							direction[enemyCount] = -1;
						}
					}

					enemiesList.add(createEnemy(new Vector3d(x, y, z), zRot));
					mRadar.add(enemiesList.get(enemyCount));
					enemyCount++;
				}

				// The damage interval restarts once the new wave exists.
				pStart = System.currentTimeMillis();
			}
		});
	}

	/**
	 * Loads a camera-facing ship model tilted 15 degrees about x and zRot radians about z. Returns
	 * null when the asset path cannot be resolved.
	 */
	private IGeometry createEnemy(Vector3d location, double zRot) {
		final File path = AssetsManager.getAssetPathAsFile(
				getApplicationContext(), "alien_ship.obj");
		if (path != null) {
			final IGeometry geometry = metaioSDK.createGeometry(path);
			geometry.setBillboardModeEnabled(true);
			geometry.setRotation(new Rotation((float) (15.0 * Math.PI / 180.0),
					0, (float) (zRot)));
			geometry.setTexture(AssetsManager.getAssetPathAsFile(
					getApplicationContext(), "alien_ship.png"));
			geometry.setTranslation(location);
			geometry.setScale(16);

			MetaioDebug.log(Log.ERROR, "Enemy created!");

			return geometry;
		} else {
			MetaioDebug.log(Log.ERROR, "Error loading geometry: " + path);
			return null;
		}
	}

	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
		// Supplies no SDK callback handler.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onStop releases and clears the player, so it is recreated on the next resume.
		if (gunshot == null)
			gunshot = MediaPlayer.create(getBaseContext(), R.raw.laser);
	}

	@Override
	public void onSurfaceDestroyed() {
		super.onSurfaceDestroyed();
	}

	@Override
	public void onStop() {
		super.onStop();
		gunshot.release();
		gunshot = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * React to user tapping on shoot button on screen
	 * 
	 * @param v
	 */
	public void shoot(View v) {

		// The gunshot is skipped while the player is released between onStop and onResume.
		MetaioDebug.log("Shot!!!");
		if (gunshot != null) {
			gunshot.start();
		}

		final int xcenter = width / 2;
		final int ycenter = height / 2;

		// The shot hits whatever geometry lies under the centre of the screen, or none.
		final IGeometry enemy = metaioSDK.getGeometryFromViewportCoordinates(
				xcenter, ycenter, true);

		// Drawing laser
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				laser.setRelativeToScreen(IGeometry.ANCHOR_BOTTOM);
				laser.setVisible(true);
				Vector3d v = new Vector3d(0.0f, 0.0f, 0.0f);
				// Steps the laser's y from -30 to ycenter - 150 in 0.02 increments within this one
				// runnable. On a 1920-pixel-tall screen, ycenter is 960 and the loop stops below
				// 810.
				for (float i = -30; i < ycenter - 150; i += 0.02) {
					v.setY(i);
					laser.setTranslation(v);
				}
			}
		});
		if (enemy != null) {
			MetaioDebug.log("Geometrie impuscata: " + enemy.toString());

			// Hiding and deleting the geometry is queued to the render thread. Removing it from
			// the list happens at once, so the next frame no longer animates it.
			mSurfaceView.queueEvent(new Runnable() {

				@Override
				public void run() {
					enemy.setVisible(false);
					enemy.setRadarVisibility(false);
					enemy.delete();
				}
			});

			enemiesList.remove(enemy);
			score = score + (int) (50 - (System.currentTimeMillis() - tStart) / 1000);
			MetaioDebug.log("Enemi killed: " + enemy.getTranslation().toString()
					+ " score: " + score);

			// An empty list means the wave is cleared, so the next one spawns with one more enemy.
			if (enemiesList.size() == 0) {
				level++;

				getNextState(level);
			}

			// The next kill's bonus counts from this kill.
			tStart = System.currentTimeMillis();
		}
		laser.setVisible(false);
	}

	/**
	 * Each call removes one half-heart. The switch on the new hp hides heart3, then heart3h, and
	 * so on down to heart1h at 0, which also calls gameOver. Any call after that reaches default.
	 */
	public void decreaseHp() {
		ImageView img;
		hp--;
		switch (hp) {
		case 0:
			img = (ImageView) findViewById(R.id.heart1h);
			img.setVisibility(View.GONE);
			gameOver();
			break;
		case 1:
			img = (ImageView) findViewById(R.id.heart1);
			img.setVisibility(View.GONE);
			break;
		case 2:
			img = (ImageView) findViewById(R.id.heart2h);
			img.setVisibility(View.GONE);
			break;
		case 3:
			img = (ImageView) findViewById(R.id.heart2);
			img.setVisibility(View.GONE);
			break;
		case 4:
			img = (ImageView) findViewById(R.id.heart3h);
			img.setVisibility(View.GONE);
			break;
		case 5:
			img = (ImageView) findViewById(R.id.heart3);
			img.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Both the button and cancelling the dialog finish the activity and return to the previous
	 * screen.
	 */
	private void gameOver() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Congratulations!!");
		alert.setMessage("Your score is: " + score);
		alert.setNegativeButton("Back to main menu",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alert.show();
	}

	@Override
	protected void onGeometryTouched(final IGeometry geometry) {
		MetaioDebug.log("Geometry touched: " + geometry);

		// On the render thread, reapplies purple as the default radar texture and gives the
		// touched geometry a red marker.
		mSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				mRadar.setObjectsDefaultTexture(AssetsManager
						.getAssetPathAsFile(getApplicationContext(),
								"purple.png"));
				mRadar.setObjectTexture(geometry, AssetsManager
						.getAssetPathAsFile(getApplicationContext(), "red.png"));

			}
		});

	}

	@Override
	protected int getGUILayout() {
		// The same layout that onCreate sets as the content view.
		return R.layout.game;
	}
}
