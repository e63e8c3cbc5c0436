package com.talrefen.task;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.talrefen.vword4.SoundWordActivity;

import java.util.TimerTask;

/**
 * Reads a word aloud: each run plays the file once and counts SoundWordActivity.hasPlayCount; once
 * that reaches the repeat count the task cancels itself. A failure is only logged, so the shared
 * Timer lives on.
 */
public class MusciPlayTask extends TimerTask {
	private final AssetFileDescriptor afd;

	public MusciPlayTask(AssetFileDescriptor afd) {
		this.afd = afd;
	}

	@Override
	public void run() {
		// Checked before counting. With a repeat count of 2, runs one and two play and run three
		// cancels.
		if (SoundWordActivity.hasPlayCount >= SoundWordActivity.realSoundingRepeat) {
			cancel();
			return;
		}
		// Counted before playing, so a failed play still uses up a repeat.
		SoundWordActivity.hasPlayCount++;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Each run makes its own player and frees it when playback ends, so
					// overlapping runs never share one.
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e("read", "play failed", e);
			// After a failure the completion listener never fires, so the player is released here.
			player.release();
		}
	}
}
