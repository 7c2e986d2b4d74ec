package ru.jalvetor.android.inverser.core;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * A screen change run in the background: it reports its message to its tracker, then starts
 * the next screen with the given animations and reports completion. The tracker may be taken away
 * and handed on while the screen is recreated; the last message and the completion wait for it.
 */
public class Task extends AsyncTask<Void, String, Boolean> {

	private String _message;
	private Activity _fromActivity;
	private Class<?> _toActivity;
	private int _enterAnim;
	private int _exitAnim;
	private IProgressTracker _progressTracker;
	private String _progressMessage;
	private Boolean _result;

	public Task(String message_, Activity fromActivity_, Class<?> toActivity_, int enterAnim_, int exitAnim_) {
		_message = message_;
		_fromActivity = fromActivity_;
		_toActivity = toActivity_;
		_enterAnim = enterAnim_;
		_exitAnim = exitAnim_;
	}

	public void setProgressTracker(IProgressTracker progressTracker) {
		_progressTracker = progressTracker;
		if (_progressTracker != null) {
			if (_progressMessage != null) {
				_progressTracker.onProgress(_progressMessage);
			}
			if (_result != null) {
				_progressTracker.onComplete();
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		publishProgress(_message);
		return true;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		_progressMessage = values[0];
		if (_progressTracker != null) {
			_progressTracker.onProgress(_progressMessage);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Intent intent = new Intent();
		intent.setClass(_fromActivity, _toActivity);
		_fromActivity.startActivity(intent);
		_fromActivity.overridePendingTransition(_enterAnim, _exitAnim);
		_result = result;
		if (_progressTracker != null) {
			_progressTracker.onComplete();
		}
		_fromActivity = null;
	}
}
