/*
 * Plays a fixed array of 16-bit samples once through a streaming AudioTrack, on whichever thread
 * runs run(). getStatus() is true from the start of run() until the end marker fires, stop() is
 * called, or setup fails. GetPeriod() counts notifications, one per second of audio played.
 */
package ru.jalvetor.android.inverser.core;

import android.media.AudioManager;
import android.media.AudioTrack;

import ru.jalvetor.android.inverser_lite.StaticVariables;

public class Player implements Runnable {
	private AudioTrack _audioTrack;
	private boolean _played = false;
	private int period=0;
	private short[] _music;
	private int _length;

	public Player(short[] music) {
		_music=music;
		_length = music.length;
	}
	
	public void run() {
		try
		{
			_played = true;
			int bufSize = AudioTrack.getMinBufferSize(StaticVariables.SampleRate,
					StaticVariables.ChannelConfiguration, StaticVariables.AudioEncoding);


			_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					StaticVariables.SampleRate, StaticVariables.ChannelConfiguration,
					StaticVariables.AudioEncoding, bufSize, AudioTrack.MODE_STREAM);

			// The marker sits at the last sample index, so onMarkerReached fires after the final
			// frame plays and clears the playing flag.
			_audioTrack.setNotificationMarkerPosition(_length -1);
			// The period is SampleRate frames, which is one notification per second of playback.
			_audioTrack.setPositionNotificationPeriod(StaticVariables.SampleRate);
			_audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
            {
				public void onPeriodicNotification(AudioTrack track)
				{
					period++;
					System.gc();
				}
				public void onMarkerReached(AudioTrack track)
				{
					_played = false;
					_audioTrack.stop();
					System.gc();
				}
            });

			_audioTrack.getState();
			// play() comes first so the streaming write feeds a running track; in stream mode the
			// write blocks until the samples are queued.
			_audioTrack.play();
			_audioTrack.write(_music, 0, _length);

		} catch (Exception e) {
			e.printStackTrace();
			// Nothing plays, so the screens polling getStatus() see the end.
			_played = false;
			System.gc();
		}
	}

	public int GetPeriod() {
		return period;
	}

	public void stop() {
		if (_audioTrack != null){
			_played = false;
			_audioTrack.stop();
		}
	}
	public void release() {
		if (_audioTrack != null){
			System.gc();
		}
	}
	//get
	public boolean getStatus() {
		return _played;
	}


}
