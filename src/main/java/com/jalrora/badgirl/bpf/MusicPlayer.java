/*
 * Holds one MediaPlayer and its track number in static fields shared by every caller, so the music
 * keeps playing across activities. playMusic replaces the player only when the track number
 * changes, and the other methods act on whichever player is current, doing nothing before the
 * first. context must be set before the first playMusic call.
 */
package com.jalrora.badgirl.bpf;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the story music: one looping track at a time, the raw resource "music" + track number.
 */
public class MusicPlayer {
	
	static Context context;
	static MediaPlayer player = null;
	static int track = 0;
	
	public static void playMusic(int track, float volume) {
		// The track that is already playing goes on without restarting.
		if(player != null && MusicPlayer.track == track)
			return;
		
		if(player != null)
			player.release();
		
		player = MediaPlayer.create(context, context.getResources().getIdentifier("music"+track, "raw", context.getPackageName()));
		MusicPlayer.track = track;
		player.setLooping(true);
		setVolume(volume);
		player.start();
	}
	
	public static void setVolume(float volume) {
		if(player != null)
			player.setVolume(volume, volume);
	}
	
	public static void pause() {
		if(player != null && player.isPlaying())
			player.pause();
	}
	
	public static void resume() {
		if(player != null)
			player.start();
	}
}
