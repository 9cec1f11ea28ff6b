/*
 * Callback that receives the audio focus changes forwarded by AudioFocusHelper.
 */
package com.dalsanex.boxtop.helpers;

public interface IAudioFocus {
	void onAudioFocusChange(int focusChange);
}
