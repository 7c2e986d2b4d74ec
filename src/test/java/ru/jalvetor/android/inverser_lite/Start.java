/*
 * Starts the app the way the launcher would, prints the splash's text, the kept sample rate and
 * whether the recordings folder exists, then opens and prints the screen the splash starts. It
 * fails only when no screen is started after the wait. Words walks the content view tree depth
 * first and collects the text of every TextView it finds.
 */
package ru.jalvetor.android.inverser_lite;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, not a test: launches the app as Android's launcher does, under Robolectric, with the
 * SD card mounted, lets the splash pass and prints what shows. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The package manager returns the launch intent declared for this package, so the run
		// starts from the app's real entry point.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(Main.class, launcher).setup().get();
		System.out.println("Splash:" + Words(splash));
		System.out.println("Sample rate: " + StaticVariables.SampleRate + " Hz");
		System.out.println("Recordings folder: " + StaticVariables.AbsPath
				+ (new File(StaticVariables.AbsPath).isDirectory() ? " (created)" : " (missing)"));

		// A real wait for the splash to pass and start its next screen.
		Thread.sleep(3300);
		Intent next = TestSupport.NextStarted();
		assertNotNull("no screen opened after the splash", next);
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen shown: " + screen.getClass().getSimpleName() + Words(screen));
	}

	private static String Words(Activity activity) {
		StringBuilder words = new StringBuilder();
		// android.R.id.content is the root that holds the layout set by setContentView.
		AddWords(activity.findViewById(android.R.id.content), words);
		return words.toString();
	}

	private static void AddWords(View view, StringBuilder words) {
		// Button is a TextView too, so button labels are printed; children are visited in order,
		// so text appears in layout order.
		if (view instanceof TextView) {
			words.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AddWords(((ViewGroup) view).getChildAt(i), words);
			}
		}
	}
}
