/*
 * Holds shared, mutable audio settings as static fields: mono 16-bit PCM at 8000 Hz, an 8192
 * buffer size, record counters starting at zero, and the preferences file name.
 */
package ru.jalvetor.android.inverser_lite;

import android.media.AudioFormat;
import android.os.Environment;

public class StaticVariables {

	public final static String PREFS_NAME = "reverserliteprefs";

	public static int ChannelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	public static int AudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	public static int SampleRate = 8000;
	public static int FirstRecordSec = 0;
	public static int SecondRecordSec = 0;
	public static int RecordsCount = 0;
	public static int BufferSize = 8192;
	/**
	 * Built once at class load, ending in a slash so file names can be appended.
	 */
	public static String AbsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + 
								   "/android/ru.jalvetor.android.inverser_lite/";
}
