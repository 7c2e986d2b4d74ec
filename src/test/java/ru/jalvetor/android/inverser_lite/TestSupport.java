package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Helpers the screen tests share: waiting on the app's threads, started screens, swipes. */
final class TestSupport {

	/** Runs the main looper until the condition holds, while the app's own threads go on. */
	static void WaitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Pause(10);
		}
		fail("condition not met in 5 s");
	}

	/** Real time passes (SystemClock.sleep only moves Robolectric's clock). */
	static void Pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Intent NextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String NextStartedName() {
		Intent intent = NextStarted();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	static String Text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The image a button shows. */
	static int Picture(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Presses a button, waits for the picture it then shows, and lets the screen's timers settle. */
	static void Press(Activity activity, int button, int picture) {
		activity.findViewById(button).performClick();
		WaitFor(() -> Picture(activity, button) == picture);
		Pause(500);
	}

	/** An incoming call rings. */
	static void Ring(Activity activity) {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
	}

	/** Android destroys a finished screen: the call listener that it registered must go with it. */
	static void Destroy(ActivityController<? extends Activity> screen) {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) screen.get().getSystemService(Context.TELEPHONY_SERVICE));
		PhoneStateListener listener = phone.getListener();
		screen.pause().stop().destroy();
		assertSame(listener, phone.getListener());
		assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
	}

	/** The latest alert, which must show the given message. */
	static AlertDialog Alert(Activity activity, int message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(message), shadowOf(alert).getMessage().toString());
		return alert;
	}

	/** Presses a button of the dialog and lets its listener run. */
	static void Answer(AlertDialog alert, int button) {
		alert.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick horizontal swipe from fromX to toX, low on the screen where no button is. */
	static void Swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = 440;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 3; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A test's speaker: keeps every block of samples an AudioTrack is given. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		static final List<short[]> Played = Collections.synchronizedList(new ArrayList<>());

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			Played.add(Arrays.copyOfRange(data, offset, offset + size));
			return size;
		}
	}

	/** Waits for the next block the speaker gets. */
	static short[] NextPlayed() {
		WaitFor(() -> !Speaker.Played.isEmpty());
		return Speaker.Played.remove(0);
	}

	private static volatile boolean _drained;

	/** Each new recording hears the input once, then silence that never comes (no samples). */
	static void Microphone(short[] input) {
		_drained = false;
		// the provider is asked on every read: one source per recording
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
			private int _next;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				int n = Math.min(size, input.length - _next);
				System.arraycopy(input, _next, data, offset, n);
				_next += n;
				if (n == 0) {
					_drained = true;
					Pause(5);
				}
				return n;
			}
		}));
	}

	/** True once the recorder has asked for more after taking the whole input. */
	static boolean MicrophoneDrained() {
		return _drained;
	}

	static short[] Samples(int count, int step) {
		short[] samples = new short[count];
		for (int i = 0; i < count; i++) {
			samples[i] = (short) (i * step + 1);
		}
		return samples;
	}

	static short[] Reversed(short[] samples) {
		short[] reversed = new short[samples.length];
		for (int i = 0; i < samples.length; i++) {
			reversed[samples.length - 1 - i] = samples[i];
		}
		return reversed;
	}

	/** Big-endian 16-bit values, as the Recorder writes them. */
	static void WritePcm(String name, short[] samples) throws IOException {
		new File(StaticVariables.AbsPath).mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(StaticVariables.AbsPath + name))) {
			for (short sample : samples) {
				out.writeShort(sample);
			}
		}
	}

	static short[] ReadPcm(String name) throws IOException {
		File file = new File(StaticVariables.AbsPath + name);
		short[] samples = new short[(int) (file.length() / 2)];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			for (int i = 0; i < samples.length; i++) {
				samples[i] = in.readShort();
			}
		}
		return samples;
	}
}
