/*
 * Callback contract for text progress messages followed by a completion signal.
 */
package ru.jalvetor.android.inverser.core;

public interface IProgressTracker {

	void onProgress(String s);
	void onComplete();

}
