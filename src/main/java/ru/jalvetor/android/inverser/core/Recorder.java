/*
 * Records microphone audio into a file as big-endian 16-bit samples, on whichever thread runs
 * run(). Recording runs until StopRecording() is called or a marker fires after stopPer seconds.
 * Both paths clear the volatile _isNowRecording flag that the read loop polls. When the loop ends
 * normally, _isStop is set so that callers polling GetIsStop() can tell the thread has finished.
 * Any existing file is replaced. GetSampleCount() counts samples written, and GetPeriod() counts
 * one-second notifications.
 */
package ru.jalvetor.android.inverser.core;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ru.jalvetor.android.inverser_lite.StaticVariables;

public class Recorder  implements Runnable  {
	private File _file;
	private volatile boolean _isNowRecording = false;
    private boolean _isStop;
	private int _len = 0;
    private int _period=0;
	/**
	 * Recording limit in seconds, turned into a frame marker below.
	 */
	private int _stopPer;
	
	public  Recorder(File file_, int stopPer_) {
        _file = file_;
        _stopPer = stopPer_;
	}
	
	public void run() {

		// Declared before the try, so that a failure after opening still closes and releases them.
		DataOutputStream dos = null;
		AudioRecord audioRecord = null;
		try {

            // Delete-then-create leaves an empty file even if setup fails later.
            if (_file.exists()) {
                _file.delete();
            }
                _file.createNewFile();

            // Set before setup, so GetIsRecording() is already true while the recorder opens.
            _isNowRecording = true;

			OutputStream os = new FileOutputStream(_file);
			BufferedOutputStream bos = new BufferedOutputStream(os,
					StaticVariables.BufferSize);
			dos = new DataOutputStream(bos);
			
			int minBufferSize =AudioRecord.getMinBufferSize(StaticVariables.SampleRate,StaticVariables.ChannelConfiguration,StaticVariables.AudioEncoding);

			// AudioRecord takes its buffer size in bytes, so SampleRate bytes of 16-bit audio hold
			// less than one second.
			int bufferSize = StaticVariables.SampleRate;

			audioRecord = new AudioRecord(
					MediaRecorder.AudioSource.MIC, StaticVariables.SampleRate,
					StaticVariables.ChannelConfiguration, StaticVariables.AudioEncoding,
					bufferSize);
			

			audioRecord.setPositionNotificationPeriod(StaticVariables.SampleRate);
			// A stopPer of 10 puts the marker ten seconds of frames in.
			audioRecord.setNotificationMarkerPosition(StaticVariables.SampleRate*_stopPer);
			audioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
				
				public void onPeriodicNotification(AudioRecord recorder) {
					System.gc();
                    _period++;
				}
				
				public void onMarkerReached(AudioRecord recorder) {
                    System.gc();
                    _isStop = true;
                    _isNowRecording = false;

				}
			});

            short[] audioData = new short[minBufferSize];
			audioRecord.startRecording();

			while (_isNowRecording) {

				int bufferReadResult = audioRecord.read(audioData, 0,minBufferSize);

				for (int i = 0; i < bufferReadResult; i++) {

                    // Checked per sample, so a stop request or the marker takes effect mid-chunk.
                    // The rest of that chunk is dropped, and everything is closed before
                    // returning.
                    if (!_isNowRecording){
                        _isStop = true;
                        audioRecord.stop();
                        dos.close();
                        audioRecord.release();
                        return;
                    }

					dos.writeShort(audioData[i]);
					_len++;
				}
			}
            // Normal exit when the flag turns false between reads.
            _isStop = true;
			audioRecord.stop();
			dos.close();
			audioRecord.release();

        } catch (Exception e) {
			// On failure the recorder and stream are released, but _isStop is not set on this
			// path.
			e.printStackTrace();
			if (audioRecord != null) {
				audioRecord.release();
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception closeException) {
					closeException.printStackTrace();
				}
			}
			System.gc();
		}

	}

    //get
    public boolean GetIsStop() {
        return _isStop;
    }

    //get
    public int GetPeriod() {
        return _period;
    }

    //call for stop
    public void StopRecording() {
        _isNowRecording = false;
    }

    //get
    public boolean GetIsRecording() {
        return _isNowRecording;
    }

    //get
    public int GetLength() {
        // File size in bytes; this lags the samples written while buffered output is not yet
        // flushed.
        return (int) _file.length();
    }

    //get
    public int GetSampleCount() {
        return _len;
    }

    //call for removeFile
    public void RemoveFile(){
    if (_file!= null){
        _file.delete();
    }


    }

}
