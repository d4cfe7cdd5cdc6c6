/*
 * Requests and releases audio focus on the music stream and forwards focus changes to a
 * RecordFocusable. A gain calls onGainedAudioFocus, a full or transient loss calls
 * onLostAudioFocus(false), and a duckable loss calls onLostAudioFocus(true). The helper registers
 * itself as the listener, so focus must be requested and abandoned through the same instance.
 */
package com.torrevio.torrevio;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements
AudioManager.OnAudioFocusChangeListener {
	AudioManager mAM;
	RecordFocusable mFocusable;

	public AudioFocusHelper(Context ctx, RecordFocusable focusable) {
		mAM = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	public boolean requestFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				mAM.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {        
		// With no focusable attached, focus changes are ignored.
		if (mFocusable == null) return;
		
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			mFocusable.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			mFocusable.onLostAudioFocus(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Ducking is allowed: report the loss as "can duck"
			mFocusable.onLostAudioFocus(true);
			break;
		// Any other focus code, such as a transient gain, is ignored.
		default:
		}
	}
}
