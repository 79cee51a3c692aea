/*
 * End-to-end Robolectric tests that drive the app from MainActivity against a game server process
 * on the loopback address. setUp starts the server and a thread that copies each of its output
 * lines into serverLog. serverGot checks that log for what the app sent, so startApp must run
 * first to set appPort. Each helper that acts on the UI then idles the main looper so posted work
 * runs before the next assert. await keeps sleeping and idling until a condition holds, which lets
 * UDP replies arrive and be handled.
 */
package com.ar.Brironor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IRadar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app from MainActivity, against the stand-in game server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ar.Brironor")
public class AppTest {

	/**
	 * Child process, destroyed and awaited in tearDown so it never outlives its test.
	 */
	private Process server;
	/**
	 * Port of the app's own socket, set by startApp; it stays zero until then, so serverGot only
	 * matches the app's messages after startApp.
	 */
	private int appPort;
	/**
	 * The reader thread adds lines while the test thread reads them; streaming over a synchronized
	 * list still needs the lock taken in serverGot.
	 */
	private final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		// Background work runs on the main looper, behind what the app queued before it, so a reply
		// can't overtake a fragment transaction committed in the same tap.
		ShadowPausedAsyncTask.overrideExecutor(new Handler(Looper.getMainLooper())::post);
		// Activities of earlier tests stay registered with the library's singleton.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Gives the shadow player a 500 ms clip with no preparation delay for the laser sound
		// resource, so the game can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ar.Brironor/" + R.raw.laser),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		// Runs the server source file directly with the current JDK's java launcher; stderr is
		// merged into stdout so errors also reach serverLog.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/GameServer.java")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Ends when the process output closes after destroy; any read error just stops the
		// copying.
		new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					serverLog.add(line);
				}
			} catch (Exception e) {
			}
		}).start();
		// The first output line marks the server as started; the test fails if none comes within
		// about ten seconds.
		await(() -> !serverLog.isEmpty());
	}

	@After
	public void tearDown() throws Exception {
		// destroy only requests the exit, so waitFor blocks until the process has gone before the
		// next test starts a new one.
		server.destroy();
		server.waitFor();
	}

	/**
	 * Polls up to 1000 rounds of 10 ms, about ten seconds plus idling; the looper is idled each
	 * round so replies posted from network threads get handled.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test with the condition's last value if the rounds ran out.
		assertTrue(condition.getAsBoolean());
	}

	/** Whether the server has had this message from the app. */
	private boolean serverGot(String message) {
		synchronized (serverLog) {
			// Matching the suffix with the app's port ignores what otherPlayer sends from its own
			// socket; with port 40000, "x:40000 > 02Ann" matches "02Ann" but not "02A".
			return serverLog.stream().anyMatch(line -> line.endsWith(":" + appPort + " > " + message));
		}
	}

	private MainActivity startApp() {
		// The "server" extra tells the app which host to send to.
		Intent intent = new Intent().putExtra("server", "127.0.0.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The app's socket is a static field of UClient, so its local port is read reflectively
		// after setup.
		appPort = ((DatagramSocket) ReflectionHelpers.getStaticField(UClient.class, "socket")).getLocalPort();
		return main;
	}

	/**
	 * Robolectric does not switch activities by itself: this takes the next started intent, which
	 * removes it from the queue, checks its target and builds that activity through its whole
	 * lifecycle.
	 */
	private <T extends Activity> T open(Class<T> type, Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The game keeps its radar in the private field mRadar; the radar maps each geometry to the
	 * image file of its blip.
	 */
	private IRadar radar(Activity game) {
		return ReflectionHelpers.getField(game, "mRadar");
	}

	/**
	 * A non-null adapter on the lobby list is taken as the room list having come back from the
	 * server.
	 */
	private ListView lobbyAfterLogin(MainActivity main, String name) throws Exception {
		click(main, R.id.multiplayer);
		((EditText) main.findViewById(R.id.input_name)).setText(name);
		click(main, R.id.login);
		ListView list = main.findViewById(R.id.lobby_list);
		await(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Builds a fresh row view from the adapter rather than the one on screen; reading its text or
	 * clicking with it is enough here.
	 */
	private View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private void tap(ListView list, int position) {
		// The position is passed again as the row id.
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The most recent dialog, which may already be dismissed or come from an earlier step.
	 */
	private AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Another player, straight on the wire. */
	private String[] otherPlayer(String... messages) throws Exception {
		String[] replies = new String[messages.length];
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(5000);
			for (int i = 0; i < messages.length; i++) {
				byte[] data = messages[i].getBytes();
				socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 3000));
				if (!messages[i].startsWith("00")) {
					DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
					socket.receive(reply);
					// Decoded with the platform default charset, as getBytes encoded it.
					replies[i] = new String(reply.getData(), 0, reply.getLength());
				}
			}
		}
		return replies;
	}

	@Test
	public void startShowsTheMenuLogsInAndLoadsTheAssets() throws Exception {
		MainActivity main = startApp();
		assertEquals("Single player", text(main.getWindow().getDecorView(), R.id.single_player));
		assertEquals("Multiplayer", text(main.getWindow().getDecorView(), R.id.multiplayer));
		assertEquals("Rankings", text(main.getWindow().getDecorView(), R.id.rankings));
		// "00Login" is what the app sends to the server at start.
		await(() -> serverGot("00Login"));
		// The assets are extracted into the files directory at start.
		assertTrue(new File(main.getFilesDir(), "alien_ship.obj").isFile());
		click(main, R.id.single_player);
		assertEquals(SinglePlayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedExtractionShowsAnErrorAndSinglePlayerWaits() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// Deleting the directory, which only works while it is empty, and putting a plain file in
		// its place makes extraction fail.
		assertTrue(files.delete() && files.createNewFile());
		MainActivity main = startApp();
		assertEquals("Error extracting application assets!", ShadowToast.getTextOfLatestToast());
		click(main, R.id.single_player);
		assertEquals("The game still needs to load please try again soon!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void singlePlayerWavesScoreHeartsAndGameOver() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.single_player);
		SinglePlayer game = open(SinglePlayer.class, main);
		// Runs what the new activity posted, such as its level overlay.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Level 1", text(game.getWindow().getDecorView(), R.id.overlay_text));
		assertEquals(3, radar(game).getObjects().size());

		IGeometry touched = radar(game).getObjects().keySet().iterator().next();
		long now = SystemClock.uptimeMillis();
		// Only ACTION_UP picks the geometry; the point is not read for picking.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A touched enemy's blip on the radar turns to red.png.
		assertEquals("red.png", radar(game).getObjects().get(touched).getName());

		click(game, R.id.shoot);
		assertEquals(2, radar(game).getObjects().size());
		// The first kill, right at the start, scores 50.
		assertEquals(50, (int) ReflectionHelpers.getField(game, "score"));
		// Twelve seconds of game time cost one heart: its full icon hides and its half icon shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(View.GONE, game.findViewById(R.id.heart3).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.heart3h).getVisibility());
		IGeometry still = radar(game).getObjects().keySet().iterator().next();
		// Level 1 enemies do not turn: their Z angle stays 0.
		assertEquals(0, still.getRotation().getEulerAngleDegrees().getZ(), 0.001);
		click(game, R.id.shoot);
		// The same kill twelve seconds later is worth 38, 12 less than the first.
		assertEquals(50 + 38, (int) ReflectionHelpers.getField(game, "score"));
		click(game, R.id.shoot);
		assertEquals("Level 2", text(game.getWindow().getDecorView(), R.id.overlay_text));
		// Level 2 has four enemies, one more than level 1.
		assertEquals(4, radar(game).getObjects().size());

		for (int i = 0; i < 4; i++) {
			click(game, R.id.shoot);
		}
		assertEquals("Level 3", text(game.getWindow().getDecorView(), R.id.overlay_text));
		IGeometry swaying = radar(game).getObjects().keySet().iterator().next();
		float startAngle = swaying.getRotation().getEulerAngleDegrees().getZ();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// On level 3 the enemies sway: the Z angle moves more than half a degree in 200 ms.
		assertTrue(Math.abs(swaying.getRotation().getEulerAngleDegrees().getZ() - startAngle) > 0.5);

		// Lets up to 6 × 9 = 54 seconds pass, stopping once the game-over dialog appears.
		for (int i = 0; i < 6 && dialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		}
		assertEquals(View.GONE, game.findViewById(R.id.heart1h).getVisibility());
		assertEquals("Congratulations!!", shadowOf(dialog()).getTitle().toString());
		assertEquals("Your score is: " + ReflectionHelpers.getField(game, "score"), shadowOf(dialog()).getMessage().toString());
		// The negative button closes the game activity.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void loginTakesATrimmedNameOfTwoToSixteenCharacters() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.multiplayer);
		EditText input = main.findViewById(R.id.input_name);
		// One character is too short and the next name, seventeen characters, too long; neither is
		// sent nor opens the lobby.
		input.setText("A");
		click(main, R.id.login);
		input.setText("ABCDEFGHIJKLMNOPQ");
		click(main, R.id.login);
		assertFalse(main.lobbyFragment.isAdded());
		// Surrounding spaces are trimmed before the length check and before sending, so "02Ann"
		// goes out.
		input.setText("  Ann  ");
		click(main, R.id.login);
		assertTrue(main.lobbyFragment.isAdded());
		// The loading panel shows until the room list arrives.
		assertNotNull(main.findViewById(R.id.loading_panel));
		await(() -> serverGot("02Ann"));
		assertFalse(serverGot("02A") || serverGot("02ABCDEFGHIJKLMNOPQ"));
	}

	@Test
	public void lobbyListsRoomsRefreshesJoinsOpenRoomsAndGoesBack() throws Exception {
		MainActivity main = startApp();
		ListView list = lobbyAfterLogin(main, "Ann");
		// Once the list arrives the loading panel is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.loading_panel).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Room 2", text(row(list, 1), R.id.room_name));
		// Row 1 is the second room, with no players and not started.
		assertEquals("0", text(row(list, 1), R.id.room_players));
		assertEquals("Open", text(row(list, 1), R.id.room_type));
		try (DatagramSocket socket = new DatagramSocket()) {
			// A bare "02" sent to the app's port from another socket is handled as a lobby update
			// with no rooms, emptying the list.
			socket.send(new DatagramPacket("02".getBytes(), 2, InetAddress.getLoopbackAddress(), appPort));
		}
		await(() -> list.getAdapter().getCount() == 0);

		// Bob logs in, joins the room at index 1 and gets ready there, so that room shows as
		// started.
		otherPlayer("02Bob", "031", "041");
		click(main, R.id.refresh);
		await(() -> list.getAdapter().getCount() == 3 && "Started".equals(text(row(list, 1), R.id.room_type)));
		// Refresh asks for the lobby again with a bare "02".
		assertTrue(serverGot("02"));
		// A started room sends nothing when tapped; the open room at index 0 sends "030" and opens
		// its dialog.
		tap(list, 1);
		tap(list, 0);
		await(() -> dialog() != null);
		assertTrue(serverGot("030"));
		assertFalse(serverGot("031"));

		// The first back removes the lobby fragment, the second the login fragment.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.lobbyFragment.isAdded());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.loginFragment.isAdded());
	}

	/**
	 * Joins the room at index 0 and presses ready, which hides the ready button and sends "040".
	 * The server then starts the game, which closes the dialog and starts MultiPlayer with an init
	 * string for level 1. peekNextStartedActivity leaves the intent queued, so open can still take
	 * it.
	 */
	private Intent readyInRoomOne(MainActivity main, ListView lobby) throws Exception {
		tap(lobby, 0);
		await(() -> dialog() != null && dialog().isShowing());
		AlertDialog room = dialog();
		assertEquals("Room 1", shadowOf(room).getTitle().toString());
		assertEquals("Get ready!", shadowOf(room).getMessage().toString());
		room.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(View.INVISIBLE, room.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		await(() -> !room.isShowing());
		assertTrue(serverGot("040"));
		Intent next = shadowOf(main).peekNextStartedActivity();
		assertEquals(MultiPlayer.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("init").startsWith("1;"));
		return next;
	}

	@Test
	public void roomDialogCancelsAndReadyStartsTheGame() throws Exception {
		MainActivity main = startApp();
		ListView list = lobbyAfterLogin(main, "Ann");
		tap(list, 0);
		await(() -> dialog() != null);
		AlertDialog room = dialog();
		// The negative button leaves the room with a bare "03"; joining again afterwards works as
		// at first.
		room.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(room.isShowing());
		await(() -> serverGot("03"));

		readyInRoomOne(main, list);
	}

	@Test
	public void multiplayerHitsLevelsAndGameOver() throws Exception {
		MainActivity main = startApp();
		readyInRoomOne(main, lobbyAfterLogin(main, "Ann"));
		MultiPlayer game = open(MultiPlayer.class, main);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Level 1", text(game.getWindow().getDecorView(), R.id.overlay_text));
		IRadar radar = radar(game);
		assertEquals(3, radar.getObjects().size());

		// Each enemy takes two shots: the first turns its blip red and its texture blue, the
		// second removes it from the radar.
		for (int kill = 0; kill < 3; kill++) {
			IGeometry target = radar.getObjects().keySet().iterator().next();
			click(game, R.id.shoot);
			await(() -> radar.getObjects().get(target) != null && "red.png".equals(radar.getObjects().get(target).getName()));
			assertEquals("alien_ship_blue.png", target.getTexture().getName());
			click(game, R.id.shoot);
			await(() -> !radar.getObjects().containsKey(target));
		}
		// After three kills the app sends "050" and the server answers with level 2's four
		// enemies.
		assertTrue(serverGot("050"));
		await(() -> radar.getObjects().size() == 4);
		assertEquals("Level 2", text(game.getWindow().getDecorView(), R.id.overlay_text));

		// 120 seconds of game time cost all hearts and end the game, which the app reports with
		// "07".
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		}
		assertEquals(View.GONE, game.findViewById(R.id.heart1h).getVisibility());
		await(() -> dialog() != null && dialog().isShowing() && serverGot("07"));
		// The server's reply carries the score, 30 here, and the ranking position shown in the
		// dialog.
		assertEquals("Your score is: 30 \nPosition on rankings: 1", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void rankingsShowTheServersTeams() throws Exception {
		// Bob plays a whole game straight on the wire: login, join room 0, ready, two "050", then
		// "07", whose reply starts with "07".
		String[] replies = otherPlayer("02Bob", "030", "040", "050", "050", "07");
		assertTrue(replies[5].startsWith("07"));
		MainActivity main = startApp();
		click(main, R.id.rankings);
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The rankings button asks with "10" and starts Ranking with the reply.
		assertTrue(serverGot("10"));
		Ranking ranking = open(Ranking.class, main);
		ListView list = ranking.findViewById(R.id.rank_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row shows each team member's name followed by a space, then the team's score.
		assertEquals("Bob ", text(row(list, 0), R.id.rank));
		assertEquals("10", text(row(list, 0), R.id.score));
	}

	@Test
	public void aFailedSendShowsTheConnectionError() throws Exception {
		// Names under the reserved .invalid top-level domain never resolve, so the send fails.
		MainActivity unresolved = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("server", "game.server.invalid")).setup().get();
		click(unresolved, R.id.rankings);
		assertEquals("Can not connect to the server! Please check your internet connection!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		MainActivity main = startApp();
		((DatagramSocket) ReflectionHelpers.getStaticField(UClient.class, "socket")).close();
		click(main, R.id.rankings);
		assertEquals("Can not connect to the server! Please check your internet connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rankingParsesScoresTeamsAndPositionIcons() {
		// Entries are split by ";"; each is a score followed by a Document of player names and
		// their points.
		String message = "120Document{{Ann=70, Bob=50}};90Document{{Cy=90}};80Document{{Di=80}};70Document{{Ed=70}};60Document{{Fy=60}}";
		Ranking ranking = Robolectric.buildActivity(Ranking.class, new Intent().putExtra("message", message)).setup().get();
		ListView list = ranking.findViewById(R.id.rank_list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Ann Bob ", text(row(list, 0), R.id.rank));
		assertEquals("120", text(row(list, 0), R.id.score));
		// The first three places get their own icon; the fourth and every place after it share r4.
		int[] icons = { R.drawable.r1, R.drawable.r2, R.drawable.r3, R.drawable.r4, R.drawable.r4 };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = row(list, i).findViewById(R.id.rank_img);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void multiplayerParsesLevelDataAndShotReplies() {
		// startApp runs first so the app's files and client are set up before MultiPlayer is built
		// directly.
		startApp();
		StringBuilder init = new StringBuilder("10");
		for (int i = 0; i < 12; i++) {
			// The init string is the level, then one group per enemy of x, y, z and Z angle in
			// radians; enemy 3 gets "3;600;-3;0.5".
			init.append(";").append(i).append(";600;-").append(i).append(";0.5");
		}
		ActivityController<MultiPlayer> controller = Robolectric.buildActivity(MultiPlayer.class, new Intent().putExtra("init", init.toString())).setup();
		MultiPlayer game = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Level 10", text(game.getWindow().getDecorView(), R.id.overlay_text));
		List<IGeometry> enemies = ReflectionHelpers.getField(game, "enemiesList");
		assertEquals(12, enemies.size());
		IGeometry third = enemies.get(3);
		assertEquals("(3.0, 600.0, -3.0)", third.getTranslation().toString());
		// 0.5 radians is about 28.65 degrees.
		assertEquals(Math.toDegrees(0.5), third.getRotation().getEulerAngleDegrees().getZ(), 0.01);

		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(game);
		// A broadcast with action 5 carries a shot reply, as the client would deliver one: "31"
		// turns the enemy at index 3 blue, "30" removes and hides it.
		broadcasts.sendBroadcast(new Intent("game").putExtra("action", 5).putExtra("message", "31"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("alien_ship_blue.png", third.getTexture().getName());
		broadcasts.sendBroadcast(new Intent("game").putExtra("action", 5).putExtra("message", "30"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, enemies.size());
		assertFalse(enemies.contains(third) || third.isVisible());

		// A released player refuses to start, as on a device.
		shadowOf((MediaPlayer) ReflectionHelpers.getField(game, "gunshot")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// After a full pause, stop, restart and resume cycle, shooting still plays the gunshot, so
		// the game has a usable player again.
		controller.pause().stop().restart().start().resume();
		click(game, R.id.shoot);
		assertTrue(shadowOf((MediaPlayer) ReflectionHelpers.getField(game, "gunshot")).isReallyPlaying());
	}
}
