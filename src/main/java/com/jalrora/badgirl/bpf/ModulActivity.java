/*
 * Runs the tapping round as a race between two paths on the main thread: a handler that steps the
 * clock face every 700 ms, and the btnTarget listener that counts taps. Whichever reaches its end
 * first, the twelfth tick or the tenth tap, calls endRound, which stops the ticks and the looping
 * clock sound, writes the result and tap count, and finishes.
 */
package com.jalrora.badgirl.bpf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * The arcade round that the story starts at its first 'a' frame: the target must be tapped 10
 * times before the 12-step clock runs out. The outcome goes back to GameActivity through the
 * "game" preferences ("modul", "win_lose") and the taps through "score".
 */
public class ModulActivity extends Activity {
	
	static final int TAPS_TO_WIN = 10;
	
	private ImageView imageTime;
	private MediaPlayer clockMp = null;
	private Handler handler;
	private int frame = 0;
	private int score = 0;
	/**
	 * Set first in endRound, so later taps are ignored and endRound never runs a second time.
	 */
	private boolean mDone = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.modul);
		
		imageTime = (ImageView)findViewById(R.id.imageTime);
		
		int sfxVol = getSharedPreferences("settings", MODE_PRIVATE).getInt("sfxVol", 4);
		clockMp = MediaPlayer.create(getBaseContext(), R.raw.clock);
		clockMp.setLooping(true);
		// With the default sfxVol of 4 the gain is 4/4 = 1.0, and a setting of 1 gives 0.25.
		clockMp.setVolume(((float)sfxVol)/4, ((float)sfxVol)/4);
		clockMp.start();
		
		// The same clock as the story's timer: one of 12 steps every 700 ms, faces czas1..czas13.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				frame++;
				imageTime.setImageResource(getResources().getIdentifier("czas"+(frame+1), "drawable", getPackageName()));
				// frame reaches 12 on the tick 8400 ms after onCreate, with czas13 shown.
				if(frame == 12)
					endRound(false);
				else
					sendEmptyMessageDelayed(2, 700);
			}
		};
		handler.sendEmptyMessageDelayed(2, 700);
		
		findViewById(R.id.btnTarget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pre-increment counts this tap before the compare, so the tenth tap wins.
				if(!mDone && ++score == TAPS_TO_WIN)
					endRound(true);
			}
		});
	}
	
	private void endRound(boolean win) {
		mDone = true;
		// Dropping the pending ticks keeps the clock from later calling endRound(false) over a
		// win.
		handler.removeMessages(2);
		clockMp.release();
		clockMp = null;
		
		SharedPreferences.Editor edS = getSharedPreferences("game", MODE_PRIVATE).edit();
		edS.putBoolean("modul", true);
		edS.putBoolean("win_lose", win);
		edS.putBoolean("from_story", false);
		edS.commit();
		
		edS = getSharedPreferences("score", MODE_PRIVATE).edit();
		edS.putInt("score", score);
		edS.commit();
		
		finish();
	}
}
