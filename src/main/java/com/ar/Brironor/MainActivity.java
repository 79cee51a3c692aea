/*
 * Main menu screen that talks to a game server through UClient and drives the login, lobby and
 * room flow. Each request is a short string with a two-character prefix, sent from a fresh
 * ServerTask on a background thread. Replies arrive as local broadcasts with action "server", and
 * their integer "action" extra picks the handler in mMessageReceiver. The login and lobby screens
 * are fragments pushed onto the back stack over the content view. A background AssetsExtracter
 * must finish before either game activity can be started.
 */
package com.ar.Brironor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.metaio.sdk.MetaioDebug;
import com.metaio.tools.io.AssetsManager;

import java.io.IOException;

public class MainActivity extends Activity implements LobbyFragment.LobbySelectRoomListener, Ranking.ScoreListener {

	public UClient uclient;
	private ServerTask sTask;
	public LobbyFragment lobbyFragment;
	public LoginFragment loginFragment;
	private FragmentTransaction ft;
	/**
	 * Room dialog built by showRoom, kept so that server action 4 can dismiss it.
	 */
	private AlertDialog d;
	private AssetsExtracter mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		UClient.init(this);
		// The launch intent's "server" extra points the client at another game server.
		uclient = new UClient(getIntent().hasExtra("server") ? getIntent().getStringExtra("server") : "203.0.113.10");
		
		// With no connected network the client is not started and the "00Login" request is not
		// sent, but the fragments and asset extraction are still set up.
		if(checkNetworkConnection()){
			uclient.start();
			sTask = new ServerTask();
			sTask.execute("00Login");
		}

		this.lobbyFragment = new LobbyFragment();
		this.loginFragment = new LoginFragment();

		// Logging follows BuildConfig.DEBUG, which is false, so Metaio logging is off.
		MetaioDebug.enableLogging(BuildConfig.DEBUG);
		mTask = new AssetsExtracter();
		mTask.execute(0);
		
		// Receives every server reply until onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("server"));

	}
	
	/**
	 * Returns false both when there is no active network (getActiveNetworkInfo gives null) and
	 * when the active one is not connected.
	 */
	public boolean checkNetworkConnection(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
		    return true;
		} else {
		    return false;
		}
	}
	
	@Override
	public void onResume()
    {
        super.onResume();
    }

	/**
	 * Single-player button handler: SinglePlayer gets an empty "init" extra, and nothing starts
	 * until the asset extraction has set mTask.loaded.
	 */
	public void startGame(View view) {
		MetaioDebug.log("ddd:"+mTask.getStatus());
		Intent intent = new Intent(getApplicationContext(), SinglePlayer.class);
		intent.putExtra("init", "");
		if (mTask.loaded) {
			startActivity(intent);
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "The game still needs to load please try again soon!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Runs on server action 4, and the reply is passed unchanged as MultiPlayer's "init" extra.
	 * The login fragment is removed, and onBackPressed runs twice so that the entries pushed by
	 * onMultiplayer and getMultiplayerLobby are popped before the game opens.
	 */
	public void startGame(String res) {
		MetaioDebug.log("ddd:"+mTask.getStatus());
		getFragmentManager().beginTransaction().remove(loginFragment).commit();
		this.onBackPressed();
		this.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), MultiPlayer.class);
		intent.putExtra("init", res);
		if (mTask.loaded) {
			startActivity(intent);
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "The game still needs to load please try again soon!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	
	/**
	 * Pushed under the back-stack name "login" so that Back returns to the menu.
	 */
	public void onMultiplayer(View view) {
		ft = getFragmentManager().beginTransaction();
		ft.add(android.R.id.content, loginFragment);
		ft.addToBackStack("login");
		ft.commit();
	}
	
	/**
	 * The name is trimmed and must be 2 to 16 characters long; for example " a " trims to one
	 * character and is dropped without any message.
	 */
	public void onLogin(View view){
		System.out.println("ONLOGIN MAIN");
		EditText input = (EditText) findViewById(R.id.input_name);
		String name = new String(input.getText().toString());
		if(name.trim().length() >= 2 && name.trim().length() <= 16) {
			getMultiplayerLobby(name.trim());
		}
	}

	/**
	 * Sends "02" followed by the player name, then shows the lobby fragment at once; its list
	 * fills in when the action 1 reply reaches showLobby.
	 */
	public void getMultiplayerLobby(String str) {
		System.out.println("Multiplayer called: " + str);
		sTask = new ServerTask();
		sTask.execute("02"+str);
		ft = getFragmentManager().beginTransaction();
		ft.add(android.R.id.content, lobbyFragment);
		ft.addToBackStack("lobby");
		ft.commit();
	}

	/**
	 * The position counts rows in the order of the last lobby string, so 1 means the second
	 * name;players;type triple.
	 */
	@Override
	public void onRoomSelected(int position) {
		sTask = new ServerTask();
		sTask.execute("03"+ position); //send room request
	}
	
	public void showLobby(String res){
		System.out.println("SHOW-LOBBY"+res);
		lobbyFragment.updateLobby(res);
	}
	
	/**
	 * Refresh button: sends "02" with no name attached.
	 */
	public void updateLobbyView(View view){
		sTask = new ServerTask();
		sTask.execute("02");
	}
	
	/**
	 * The reply is split on ';': token 0 is echoed back in the "04" ready request and token 1
	 * becomes the title, so res needs at least two tokens.
	 */
	public void showRoom(String res){
		final String[] tokens = res.split(";");
		d = new AlertDialog.Builder(this)
				.setTitle(tokens[1])
				.setMessage("Get ready!")
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		
		// OnShowListener is the only convenient method to override the default
		// behavior
		// of buttons being dismissing the dialog when they are pressed.
		d.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// We would like to grab both the positive and negative
				// buttons.
				final Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
				// Giving the positive button its own listener replaces the default click that
				// would close the dialog.
				b.setText("Ready");
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						sTask = new ServerTask();
						sTask.execute("04"+tokens[0]);
						// Hiding the button keeps this dialog from sending a second ready request.
						b.setVisibility(View.INVISIBLE);
						// Dialog will not be dismissed.
					}
				});

				final Button c = d.getButton(DialogInterface.BUTTON_NEGATIVE);
				// Cancel, and backing out through onCancel below, both send a bare "03" and close
				// the dialog.
				c.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						sTask = new ServerTask();
						sTask.execute("03");
						d.dismiss();
						
					}
				});
			}
		});
		d.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
				sTask = new ServerTask();
				sTask.execute("03");
				d.dismiss();
			}
			
		});

		d.show();
	}

	@Override
	public void onRankSelect(int rank){
		System.out.println("xx");
	}
	
	/**
	 * Action 10: the raw reply goes to Ranking unchanged as its "message" extra.
	 */
	public void showRankings(String str){
		System.out.println("SHOW-RANKING"+str);
		Intent intent = new Intent(getApplicationContext(), Ranking.class);
		intent.putExtra("message", str);
		startActivity(intent);
	}
	
	public void getRanking(View view){
		sTask = new ServerTask();
		sTask.execute("10");
	}

	/**
	 * Each press pops one fragment (lobby or login); only when the back stack is empty does the
	 * default behaviour close the activity.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			Log.i("MainActivity", "popping backstack");
			fm.popBackStack();
		} else {
			Log.i("MainActivity", "nothing on backstack, calling super");
			super.onBackPressed();
		}
	}

	/**
	 * A new instance is made for every request because an AsyncTask can be executed only once. The
	 * send runs off the main thread, and the result is always true.
	 */
	private class ServerTask extends AsyncTask<String, Integer, Boolean> {

		public boolean loaded = false;

		@Override
		protected Boolean doInBackground(String... params) {
			uclient.sendData(params[0].getBytes());
			return true;
		}

	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * Dispatches on the "action" extra, which defaults to 0 when it is absent: 0 shows a
	 * connection error, 1 the lobby, 3 the room dialog, 4 closes that dialog and starts
	 * multiplayer, 10 opens rankings. Any other value is ignored.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  int action= intent.getIntExtra("action", 0);
			  String msg = intent.getStringExtra("message");
			  System.out.println("ACTION: "+action);
			  switch(action) {
			  case 0:
				    Toast toast = Toast.makeText(getApplicationContext(), "Can not connect to the server! Please check your internet connection!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				  break;
			  case 1: 
				  showLobby(msg);
				  break;
			  case 3: 
				  showRoom(msg);
				  break;
			  case 4: 
				  d.dismiss();
				  startGame(msg);
				  break;
			  case 10:
				  showRankings(msg);
				  break;
			  }

		  }
		};
		
		/**
		 * Extracts the app's assets off the main thread; onPostExecute runs on the UI thread and
		 * sets loaded, which both startGame methods check before starting a game.
		 */
		private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {
			public boolean loaded = false;
	   
			@Override
			protected void onPreExecute(){

			}
	    
			@Override
			protected Boolean doInBackground(Integer... params)
			{
				try
				{		    	
					// Extract all assets and overwrite existing files if debug build
					AssetsManager.extractAllAssets(getApplicationContext(), BuildConfig.DEBUG);
				}
				catch (IOException e)
				{
					MetaioDebug.log(Log.ERROR, "Error extracting assets: "+e.getMessage());
					MetaioDebug.printStackTrace(Log.ERROR, e);
					return false;
				}
		    
				return true;
			}
	    
			  
			@Override
			protected void onPostExecute(Boolean result)
			{
				// On failure loaded stays false, so the start buttons keep showing the loading
				// toast, and this error toast is the only report.
				if (result)
				{
			        loaded = true;
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext(), "Error extracting application assets!", Toast.LENGTH_SHORT);
			        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			        toast.show();
				}
			}
		}
}
