/*
 * Wraps the system AudioManager to request and give up music-stream audio focus, passing each
 * focus change on to the IAudioFocus callback given at construction.
 */
package com.dalsanex.boxtop.helpers;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager mAudioManager;
	private Context mContext;
	private IAudioFocus focus_callback;

	public AudioFocusHelper(Context ctx, IAudioFocus focus_callback) {
		mContext = ctx;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		this.focus_callback = focus_callback;
	}

	public boolean requestFocus() {
		// Asks for long-term focus on the music stream and returns true only when the request is
		// granted at once.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
   		focus_callback.onAudioFocusChange(focusChange);
	}
}
