/*
 * Drives GameActivity under Robolectric from its launch intent and checks how the story advances
 * through the views, shared preferences, the save_game file, MusicPlayer's static fields and the
 * Achievement stub. Tests play by taps and clicks, and assertTyped polls in real time because text
 * arrives from a typing thread. playArcade runs the ModulActivity round by hand from the intent
 * the game started, then brings the game back with restart and resume.
 */
package com.jalrora.badgirl.bpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.openfeint.api.resource.Achievement;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The story played through GameActivity as the launcher starts it, on the real script. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<GameActivity> controller;
	private GameActivity game;

	@Before
	public void setUp() {
		// A device knows its media; Robolectric's MediaPlayer does once told.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// With this set, starting an activity that the manifest doesn't declare fails, so the
		// arcade's startActivity is checked.
		shadowOf(app).checkActivities(true);
		// The stub's set is static and would otherwise keep unlocks from an earlier test.
		Achievement.unlocked.clear();
	}

	@After
	public void close() {
		// A test may call close itself before starting a second game; start then replaces
		// controller, so each game is torn down once.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private void start() {
		// The launcher intent gives GameActivity the same action and category as a start from the
		// home screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
		game = controller.get();
	}

	private TextView view(int id) {
		return (TextView) game.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	private void tap(int id) {
		// A lone ACTION_UP at 0,0 is dispatched as a touch, unlike cont, which uses performClick.
		game.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private void taps(int n) {
		for (int i = 0; i < n; i++)
			tap(R.id.text1Tv);
	}

	private void cont() {
		game.findViewById(R.id.btnCont).performClick();
	}

	/** Waits, in real time, for the typing thread (or the clock) to bring the text into text1Tv. */
	private void assertTyped(String expected) throws InterruptedException {
		// Up to 150 rounds of 100 ms, about 15 s; idling the main looper after each sleep runs
		// what the typing thread posted, and the final assert reports the last text seen.
		for (int i = 0; i < 150 && !expected.equals(text(R.id.text1Tv)); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, text(R.id.text1Tv));
	}

	private SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE, the same files the activities write.
		return app.getSharedPreferences(name, 0);
	}

	private int picture() {
		// The story picture is the first child of LinearLayout01, and getCreatedFromResId names
		// the drawable it came from, e.g. R.drawable.a on frame 1.
		ImageView obrazek = (ImageView) ((LinearLayout) game.findViewById(R.id.LinearLayout01)).getChildAt(0);
		return shadowOf(obrazek.getDrawable()).getCreatedFromResId();
	}

	private byte[] saveGame() throws Exception {
		// The tests read one byte per frame from this file, at index frame minus 1: the option
		// taken there, or 255 if the frame was never reached.
		try (InputStream in = game.openFileInput("save_game")) {
			return in.readAllBytes();
		}
	}

	@Test
	public void startShowsFrameOneTypedWithItsPictureIconAndContinue() throws Exception {
		start();
		assertTyped("Hey, new girl!");
		assertEquals(R.drawable.a, picture());
		assertTrue(((AnimationDrawable) game.findViewById(R.id.ikona2).getBackground()).isRunning());
		assertEquals(View.VISIBLE, game.findViewById(R.id.btnCont).getVisibility());
		assertEquals("Continue", text(R.id.btnCont));
	}

	@Test
	public void continueDialogBoxAndTextTapShowTheReplyThenTheNextFrame() throws Exception {
		start();
		cont();
		assertTyped("A girl waves at you from the back of the bus.");
		tap(R.id.dilaogTab);
		assertTyped("Hi. I am Ann.");
		tap(R.id.text1Tv);
		assertTyped("I am Bea. Come, sit with me!");
		cont();
		assertTyped("Which seat can I take?");
		cont(); // its reply is "(-)": straight on to frame 4's options
		// Read at once, without assertTyped, so the options must already be shown when cont
		// returns.
		assertEquals("Next to you.", text(R.id.text1Tv));
	}

	@Test
	public void choiceTwoShowsItsReplyJumpsToItsFrameAndIsRecorded() throws Exception {
		start();
		// Five steps, as in the test above: the narration, Ann, Bea, the question, then frame 4's
		// options.
		taps(5);
		assertEquals("By the window.", text(R.id.text2Tv));
		assertEquals("I will stand.", text(R.id.text3Tv));
		// text4Tv hidden means frame 4 offers three options, text1Tv to text3Tv.
		assertEquals(View.GONE, view(R.id.text4Tv).getVisibility());
		tap(R.id.dilaogTab); // beside the options: nothing happens
		assertEquals("Next to you.", text(R.id.text1Tv));
		assertEquals(View.VISIBLE, view(R.id.text2Tv).getVisibility());

		tap(R.id.text2Tv);
		assertTyped("You watch the town go by.");
		cont();
		assertEquals("Look at the sea.", text(R.id.text1Tv)); // frame 6
		game.finish();
		// finish writes save_game; byte 3 is frame 4, where option 2 was taken.
		assertEquals(2, saveGame()[3]);
	}

	@Test
	public void timedChoiceTakesOptionOneWhenTheClockRunsOut() throws Exception {
		start();
		taps(17); // to frame 12, the player's own choice
		assertEquals("I will pay.", text(R.id.text1Tv));
		assertEquals(View.VISIBLE, game.findViewById(R.id.imageTime).getVisibility());
		// A timed choice hides Continue, leaving a tap or the clock as the only ways on.
		assertEquals(View.GONE, game.findViewById(R.id.btnCont).getVisibility());
		// No tap: the wait covers the 12 steps of 700 ms, 8.4 s, after which option 1's reply is
		// typed.
		assertTyped("You pay for both cups.");
		cont();
		assertTyped("Thanks! The next one is on me.");
	}

	@Test
	public void referenceFrameShowsTheEntryThatTheEarlierChoiceSelects() throws Exception {
		start();
		taps(9); // frame 4 option 1, so frame 6 is never reached
		assertEquals("Did you see the sea?", text(R.id.text1Tv));
		close();

		start();
		taps(5);
		tap(R.id.text2Tv);
		taps(1);
		tap(R.id.text2Tv); // frame 6 option 2
		taps(1);
		// The reference frame now shows the entry chosen by option 2 at frame 6.
		assertEquals("You like shops, huh?", text(R.id.text1Tv));
		taps(1);
		assertTyped("Who does not?");
		taps(1);
		assertTyped("This is our stop. Come on!");
	}

	/**
	 * Taps the first text, as a player taking option 1 everywhere, until the arcade starts; plays
	 * the round with 10 taps (a win) or 1 and the clock (a loss), then goes back to the story.
	 */
	private void playArcade(boolean win) {
		// Stops at the first started activity; the 200-tap bound makes a story that never starts
		// the arcade fail below instead of looping.
		for (int i = 0; i < 200 && shadowOf(game).peekNextStartedActivity() == null; i++)
			tap(R.id.text1Tv);
		assertEquals(View.GONE, game.findViewById(R.id.dilaogTab).getVisibility());
		assertTrue(prefs("game").getBoolean("from_story", false));
		// GameActivity goes to the background as it would while ModulActivity is in front.
		controller.pause().stop();

		Intent intent = shadowOf(game).getNextStartedActivity();
		// setup runs ModulActivity's onCreate, so its clock ticks only as the main looper is
		// advanced.
		ModulActivity modul = Robolectric.buildActivity(ModulActivity.class, intent).setup().get();
		int taps = win ? 10 : 1;
		for (int i = 0; i < taps; i++)
			modul.findViewById(R.id.btnTarget).performClick();
		// Advancing 12 × 700 = 8400 ms runs every tick: after a win they were removed, and after
		// one tap the twelfth tick calls endRound(false).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12 * 700));
		assertTrue(modul.isFinishing());
		assertTrue(prefs("game").getBoolean("modul", false));
		// The default is the opposite of win, so a missing key fails the check.
		assertEquals(win, prefs("game").getBoolean("win_lose", !win));
		assertFalse(prefs("game").getBoolean("from_story", true));
		assertEquals(taps, prefs("score").getInt("score", 0));
		// Back in front, GameActivity goes on from the result that the round left in the
		// preferences.
		controller.restart().resume();
	}

	@Test
	public void wonArcadeGoesOnAtPosition58ToTheWonEndingAndSaves() throws Exception {
		// save/frame is seeded with 5 so that the check for 0 at the end shows the ending
		// overwrote it.
		prefs("save").edit().putInt("frame", 5).commit();
		start();
		playArcade(true);
		assertTyped("You won! You really won!");
		taps(9); // through frame 61's picture j to the 'f' frame
		assertTyped("What a summer!");
		assertEquals("You won!", text(R.id.btnCont));
		tap(R.id.dilaogTab);
		assertTrue(game.isFinishing());
		byte[] save = saveGame();
		// 67 bytes, one per frame.
		assertEquals(67, save.length);
		assertEquals(1, save[3]); // frame 4: option 1
		assertEquals((byte) 255, save[5]); // frame 6: never reached
		assertEquals(0, prefs("save").getInt("frame", 5));
	}

	@Test
	public void lostArcadeShowsPictureKLoseMusicAndPosition66SecondPairThenLoses() throws Exception {
		start();
		playArcade(false);
		assertTyped("You lost. But you still have me.");
		assertEquals(R.drawable.k, picture());
		assertEquals(6, MusicPlayer.track);
		cont();
		assertTyped("Maybe next summer.");
		assertEquals("You lost", text(R.id.btnCont));
	}

	@Test
	public void menuShowsTheLanguageImagesBackHidesItExitClosesWithResult10() {
		start();
		View playLayout = game.findViewById(R.id.playLayout);
		game.findViewById(R.id.menuBtn).performClick();
		assertEquals(View.VISIBLE, playLayout.getVisibility());
		// The _en images are the variants that the test's English setup selects.
		assertEquals(R.drawable.bk_t_en, shadowOf(game.findViewById(R.id.smGameImg).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ex_t_en, shadowOf(game.findViewById(R.id.backGame2Img).getBackground()).getCreatedFromResId());
		assertTrue(((AnimationDrawable) game.findViewById(R.id.btnImgExitMM).getBackground()).isRunning());
		game.findViewById(R.id.btnImgBackMM).performClick();
		assertEquals(View.GONE, playLayout.getVisibility());

		game.findViewById(R.id.menuBtn).performClick();
		game.findViewById(R.id.btnImgExitMM).performClick();
		assertEquals(10, shadowOf(game).getResultCode());
		assertTrue(game.isFinishing());
	}

	@Test
	public void childResult10ClosesTheGame() {
		start();
		// Result code 10 from a child, here for request 1, makes the game finish as its own exit
		// does.
		game.onActivityResult(1, 10, null);
		assertTrue(game.isFinishing());
	}

	@Test
	public void achievementFramesAndNewPictureLettersUnlockButPictureKAddsNothing() {
		start();
		taps(5);
		assertTrue(Achievement.unlocked.contains(GameActivity.WHICH_SEAT_CAN_I_TAKE));
		tap(R.id.text3Tv); // its reply is "(-)": straight to frame 7, picture k
		// Still the default: picture k on frame 7 is not recorded.
		assertEquals("x", prefs("wallpapers").getString("which", "x"));
		taps(1); // frame 8, picture a
		// Picture a joins the default x, giving ax.
		assertEquals("ax", prefs("wallpapers").getString("which", "x"));
		assertFalse(Achievement.unlocked.contains(GameActivity.EIDETIC_MEMORY));

		// With every letter a to m except k already stored, the next picture shown unlocks
		// EIDETIC_MEMORY, so k is not needed.
		prefs("wallpapers").edit().putString("which", "abcdefghijlmx").commit();
		taps(2);
		assertTrue(Achievement.unlocked.contains(GameActivity.EIDETIC_MEMORY));
	}

	@Test
	public void soundPlaysEachPictureTrackAndTheClockAndFollowsPauseAndResume() throws Exception {
		// Over a scale of 4, soundVol 2 gives the music a gain of 0.5 and sfxVol 1 gives the clock
		// 0.25.
		prefs("settings").edit().putBoolean("sound", true).putInt("soundVol", 2).putInt("sfxVol", 1).commit();
		start();
		taps(9); // frame 8, picture a
		assertEquals(1, MusicPlayer.track);
		assertEquals(0.5f, shadowOf(MusicPlayer.player).getLeftVolume(), 0);
		taps(2); // frame 9, picture b
		assertEquals(4, MusicPlayer.track);
		MediaPlayer music = MusicPlayer.player;
		// Pictures b and c share track 4, so playMusic returns early and keeps the same player.
		taps(4); // frame 11, picture c: the same track plays on
		assertSame(music, MusicPlayer.player);
		taps(2); // frame 12, a timed choice
		// clockMp is private, so reflection reads it.
		Field clock = GameActivity.class.getDeclaredField("clockMp");
		clock.setAccessible(true);
		MediaPlayer clockMp = (MediaPlayer) clock.get(game);
		assertTrue(clockMp.isPlaying());
		assertEquals(0.25f, shadowOf(clockMp).getLeftVolume(), 0);

		// Pausing the activity must pause both the shared music and the clock, and resuming
		// restarts them.
		controller.pause();
		assertFalse(music.isPlaying());
		assertFalse(clockMp.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());
		assertTrue(clockMp.isPlaying());
	}
}
