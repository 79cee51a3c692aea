package com.ar.Brironor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

/**
 * Game screen that places enemies from server data and follows them with orientation-only
 * tracking. It talks to the network side only through local broadcasts on "game" and UClient
 * packets. An enemy's index in enemiesList is the id exchanged with the server.
 */
public class MultiPlayer extends ARViewActivity {
	
	// The UI thread changes the list while the render thread iterates it.
	private CopyOnWriteArrayList<IGeometry>	enemiesList = new CopyOnWriteArrayList<IGeometry>();
	private IRadar 					mRadar;
	
	private int 					width, height, enemyCount = 0, hp = 6, level = 0;
	private boolean					autogenerate = true;
	public boolean					waitForLevelLoad = false;
	private String					init;
	
	private Rotation 				animRotation =  new Rotation(); 
	private long					tStart, pStart; 
	
	private MediaPlayer				gunshot;
	private IGeometry				laser;
	
	/**
	 * Oscillation sign per enemy, by list index. A slot starting at 0 takes the "rising" branch,
	 * so at most 128 enemies can be animated.
	 */
	private short[]					direction = new short[128];
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        
        //Get the game initialization information from extras
        Bundle extras = getIntent().getExtras();
        // Same format as a next-level message: "<level>;x;y;z;rot;..." (see getNextState).
        init = new String(extras.getString("init"));
        
        //Create gunshot sound
        gunshot = MediaPlayer.create(getBaseContext(), R.raw.laser);
      	
 		// disable 3D tracking, only the orientation is needed
 		boolean result = metaioSDK.setTrackingConfiguration("ORIENTATION", false);
 		
 		// get the device's layout dimensions
 		Display display = getWindowManager().getDefaultDisplay();
 		Point size = new Point();
 		display.getSize(size);
 		width = size.x;
 		height = size.y;
 		
 		tStart = System.currentTimeMillis();
 		// Both timers start together; pStart is restarted again once content and enemies are
 		// loaded.
 		pStart = tStart;
 		MetaioDebug.log("Tracking data loaded: " + result);
 		
 		// register mMessageReceiver to receive messages
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("game"));
    }
	
	@Override
	protected void loadContents(){
		// create a new radar object
		mRadar = metaioSDK.createRadar();
				
		// set the paths for the radar's background and "blip" texture
		mRadar.setBackgroundTexture(AssetsManager.getAssetPathAsFile(getApplicationContext(), "radar.png"));
		mRadar.setObjectsDefaultTexture(AssetsManager.getAssetPathAsFile(getApplicationContext(), "purple.png"));
				
		// place the radar in the top right corner of the screen
		mRadar.setRelativeToScreen(IGeometry.ANCHOR_TR);
        
        //Generate the first level enemies from the initialization data
        getNextState(init);
        
        //Load laser geometry
        laser = metaioSDK.createGeometryFromImage(AssetsManager.getAssetPathAsFile(getApplicationContext(), "laser.png"));
        laser.setVisible(false);
        laser.setScale(2);
        
        //Reset the hit-point timer
        pStart = System.currentTimeMillis();
	}
	
	/**
	 * Method to generate the next level game enemies
	 * 
	 * @param message	The server response with info
	 */
	private void getNextState(final String message){
		System.out.println(waitForLevelLoad);
		clearEnemies();
		
		//Read the level number sent by the server
		int i=0;
		int levelNumber = 0;
		while(message.charAt(i)!=';'){
			levelNumber*=10;
			levelNumber+=Character.getNumericValue(message.charAt(i));
			i++;
		}
		//Add two enemies to every level
		final int enemiesCount = levelNumber + 2;
		// Counts levels loaded on this device, apart from the server's number. It gates
		// oscillation and its speed.
		level++;
		final String[] tokens = message.substring(i+1, message.length()).split(";");
		final RelativeLayout rel = (RelativeLayout)findViewById(R.id.overlay);
		//Show level notification text for 1 second
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	TextView levelText = (TextView)findViewById(R.id.overlay_text);
            	// enemiesCount-2 is the server's level number.
            	levelText.setText("Level " + (enemiesCount-2));
        		rel.setVisibility(View.VISIBLE);
        		Timer splashTimer = new Timer();
        		TimerTask task = new TimerTask(){
        			@Override
                    public void run() { 
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rel.setVisibility(View.GONE);
                            }
                        });
                        splashTimer.cancel();
                    }
        		};
        		splashTimer.schedule(task, 1000);
            }
        });
		//Generate enemies
        mSurfaceView.queueEvent(new Runnable() {
	    	@Override
			public void run() {
				enemyCount = 0;
				
				while(enemyCount<enemiesCount){
					//Convert enemy position to Vector3d
					enemiesList.add(createEnemy(new Vector3d(Float.parseFloat(tokens[enemyCount*4]),Float.parseFloat(tokens[enemyCount*4+1]), Float.parseFloat(tokens[enemyCount*4+2])), Float.parseFloat(tokens[enemyCount*4+3])));
					mRadar.add(enemiesList.get(enemyCount));
					MetaioDebug.log("Server Placed " + enemyCount + " enemy!");
					enemyCount++;
				}
				pStart = System.currentTimeMillis();
			}
		});
        
		// Cleared as soon as creation is queued, possibly before the queued enemies exist.
		waitForLevelLoad = false;
	}
	
	/**
	 * Method to clean the enemies generated previously in the old level
	 */
	private void clearEnemies(){
		// Geometries are only hidden, not removed from the SDK.
		for(IGeometry geometry : enemiesList){
			geometry.setVisible(false);
		}
		enemiesList.clear();
		mRadar.removeAll();
	}
	
	@Override
	public void onDrawFrame(){
		// assure that all the models and sensors were initialized properly
		if (metaioSDK != null && mSensors != null)
		{
			SensorValues sensorValues = mSensors.getSensorValues();
			// read the device attitude from the sensors
			if(sensorValues.hasAttitude()){
				float yaw = 0;
				float[] rotationMatrix = new float[9];
				sensorValues.getAttitude().getRotationMatrix(rotationMatrix);
				Vector3d viewingDirection = new Vector3d(rotationMatrix[6], rotationMatrix[7], rotationMatrix[8]);
				viewingDirection.normalize();
				Random rand = new Random();
				double d = 1+rand.nextDouble();
				yaw = (float) (-Math.atan2(viewingDirection.getY(), viewingDirection.getX()) - Math.PI/2.0);
				
			}
			
			//Make enemies oscillate
			if(level>2){					
				short i = 0;
				for(IGeometry geo : enemiesList){
					animRotation = geo.getRotation();
					Vector3d angles = animRotation.getEulerAngleDegrees();
					if(direction[i]<0){
						if(angles.getZ()<-40.0f){
							direction[i] = 1;
						}
						// level/10 is integer division. Levels 3 to 9 add 0.1 degree per frame;
						// level 10 adds 1.1.
						angles.setZ(angles.getZ() - (0.1f+level/10));
					} else if(angles.getZ()>40.0f){
						direction[i] = -1;
					} else {
						angles.setZ(angles.getZ() + (0.1f+level/10));
					}
					i++;
					animRotation.setFromEulerAngleDegrees(angles);
					geo.setRotation(animRotation);
				}
			}
			//Lose a heart each time the timer period elapses
			if((System.currentTimeMillis()-pStart)/10000>1L){
				pStart = System.currentTimeMillis();
				// decreaseHp changes views, so it runs on the UI thread.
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
	
	//Fires at the centre of the screen and reports a hit enemy to the server.
	public void shoot(View v){
		if(!waitForLevelLoad){
			MetaioDebug.log("Shot!!!");
        	if (gunshot != null)
        		gunshot.start();
        	// Aims at the screen centre, where the crosshair sits.
        	final int xcenter = width/2;
        	final int ycenter = height/2;
	        final IGeometry enemy = metaioSDK.getGeometryFromViewportCoordinates(xcenter, ycenter, true);
	        
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	laser.setRelativeToScreen(IGeometry.ANCHOR_BOTTOM);
	            	laser.setVisible(true);
	            	float x = -30.0f;
	            	Vector3d v = new Vector3d(0,0,0);
	            	while (x<ycenter-150){
	            		v.setY(x);
	            		laser.setTranslation(v);
	            		x+=0.02;
	            	}
	            }
			});
	        
	        // Only geometries of the current level count as hits.
	        if (enemy != null && enemiesList.contains(enemy)){
	        	mSurfaceView.queueEvent(new Runnable() {
	    			@Override
	    			public void run() {
	    				// SHOOT packet: "05" plus the list index, e.g. index 3 sends "053".
	    				UClient.sendData(("05"+enemiesList.indexOf(enemy)).getBytes());
	    				MetaioDebug.log("[CLIENT] pos: "+enemiesList.indexOf(enemy));
	    			}
	    		});
	        }
	        laser.setVisible(false);
		} else
			System.out.println(waitForLevelLoad);
    }
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Action codes match PacketTypes SHOOT (5), NEXTLEVEL (6) and GAMEOVER (7); others are
			// ignored.
			int action = intent.getIntExtra("action", 0);
			String message = intent.getStringExtra("message");
			switch(action){
				case 5: 
					enemyShot(message);
					break;
				case 6:
					// Set first so shots are dropped while the level reloads; getNextState clears
					// it at its end.
					waitForLevelLoad = true;
					getNextState(message);
					break;
				case 7:
					gameOver(message);
					break;
			}
		}
	};

	/**
	 * Method to process the server response to a shot performed by this player
	 * 
	 * @param message	The server response with enemy position and code	
	 */
	public void enemyShot(final String message){
		// One digit each: the first character is the position, the second the code. Only positions
		// 0 to 9 can be addressed. Example: "31" means enemy 3 still alive.
		final int position = Integer.parseInt(message.substring(0, 1));
		final int code = Integer.parseInt(message.substring(1, 2));
		MetaioDebug.log("[SVR] enemy: "+ position + " code: "+code);
		try {
			final IGeometry enemy = enemiesList.get(position);
			if (enemy != null){
				if(code == 0){
					//Enemy destroyed: remove it from the list of geometries
					enemy.setRadarVisibility(false);
					enemy.setVisible(false);
					// Removal shifts later enemies down by one, and later shots report these new
					// indices.
					enemiesList.remove(enemy);
					MetaioDebug.log("Enemies left: " + enemiesList.size());
				} else if(code==1){
					//Enemy still alive: change its texture
					mSurfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							enemy.setTexture(AssetsManager.getAssetPathAsFile(getApplicationContext(), "alien_ship_blue.png"));
							mRadar.setObjectTexture(enemy, AssetsManager.getAssetPathAsFile(getApplicationContext(), "red.png"));
						}
					});
					MetaioDebug.log("Enemy changed texture pos: " + position);
				}
			}
		} catch (IndexOutOfBoundsException e){
			System.out.println("IndexOOB :" + position);
		} catch (NullPointerException e){
			System.out.println("NPE");
		}
	}
	
	//Create a geometry (enemy) in a computed translation on 3D space
	private IGeometry createEnemy(Vector3d position, float zRot){
		IGeometry geometry;
		
		// load and create the enemy object
		final File enemyModel = AssetsManager.getAssetPathAsFile(getApplicationContext(), "alien_ship.obj");
		if (enemyModel != null)
		{
			geometry = metaioSDK.createGeometry(enemyModel);
			geometry.setBillboardModeEnabled(true);
			geometry.setRotation(new Rotation((float) (Math.PI/12.0f),0.0f,zRot));
			final File enemyTexture = AssetsManager.getAssetPathAsFile(getApplicationContext(), "alien_ship.png");
			geometry.setTexture(enemyTexture);
			geometry.setTranslation(position);
			geometry.setScale(16f);
			MetaioDebug.log(Log.ERROR, "Enemy created!");
		}
		else
		{
			MetaioDebug.log(Log.ERROR, "Error loading geometry: " + enemyModel);
			geometry = null;
		}
		
		return geometry;
	}

	/**
	 * Function to decrease number of heart icons from GUI
	 */
	public void decreaseHp(){
		// hp starts at 6, two half-hearts per heart. Each call hides one icon; at 0 a GAMEOVER
		// packet "07" is sent, and below 0 nothing more happens.
		hp--;
		ImageView img;
		switch(hp){
			case 5:
				img = (ImageView)findViewById(R.id.heart3);
				img.setVisibility(View.GONE);
				break;
			case 4:
				img = (ImageView)findViewById(R.id.heart3h);
				img.setVisibility(View.GONE);
				break;
			case 3:
				img = (ImageView)findViewById(R.id.heart2);
				img.setVisibility(View.GONE);
				break;
			case 2:
				img = (ImageView)findViewById(R.id.heart2h);
				img.setVisibility(View.GONE);
				break;
			case 1: 
				img = (ImageView)findViewById(R.id.heart1);
				img.setVisibility(View.GONE);
				break;
			case 0: 
				img = (ImageView)findViewById(R.id.heart1h);
				img.setVisibility(View.GONE);
				mSurfaceView.queueEvent(new Runnable(){
					@Override
		            public void run(){
		            	UClient.sendData(("07").getBytes());
		            }
				});
				break;
		}
	}
	
	/**
	 * Method to show game over dialog
	 * 
	 * @param message	server response with score and ranking position
	 */
	private void gameOver(String message){
    	// Expects "score;rank"; fewer than two fields throws.
    	final String[] msg = message.split(";");
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Congratulations!!");
	    alert.setMessage("Your score is: " + msg[0] + " \nPosition on rankings: " + msg[1]);
	    alert.setNegativeButton("Back to main menu", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		MultiPlayer.this.finish();
	    	}
	    });
	    
	    // Cancelling with back also leaves the activity, like the button.
	    alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
	    	@Override
	    	  public void onCancel(DialogInterface dialog) {
	    		MultiPlayer.this.finish();
	    	  }
	    });
	    alert.show();
    }
	
	@Override
	protected void onGeometryTouched(final IGeometry geometry) 
	{
		MetaioDebug.log("Geometry touched: " + geometry);
	}
	
	@Override
	protected int getGUILayout(){
		return R.layout.game;
	}
	
	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler(){
		// No SDK callbacks are handled here.
		return null;
	}
	
	@Override
	public void onSurfaceDestroyed(){
		super.onSurfaceDestroyed();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// onStop releases and clears the sound, so it is created again when the game comes back.
		if (gunshot == null)
			gunshot = MediaPlayer.create(getBaseContext(), R.raw.laser);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		gunshot.release();
		gunshot = null;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
}
