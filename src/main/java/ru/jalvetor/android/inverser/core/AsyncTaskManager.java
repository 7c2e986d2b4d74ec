package ru.jalvetor.android.inverser.core;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Runs a screen's Task and tracks it: a progress dialog with the task's message while it runs,
 * then onTaskComplete on the screen. A task retained across a recreation is re-attached.
 */
public class AsyncTaskManager implements IProgressTracker {

	private final OnTaskCompleteListener _taskCompleteListener;
	private final ProgressDialog _progressDialog;
	private Task _asyncTask;

	public AsyncTaskManager(Context context, OnTaskCompleteListener taskCompleteListener) {
		_taskCompleteListener = taskCompleteListener;
		_progressDialog = new ProgressDialog(context);
		_progressDialog.setIndeterminate(true);
		_progressDialog.setCancelable(false);
	}

	public void setupTask(Task asyncTask) {
		_asyncTask = asyncTask;
		_asyncTask.setProgressTracker(this);
		_asyncTask.execute();
	}

	public void onProgress(String message) {
		if (!_progressDialog.isShowing()) {
			_progressDialog.show();
		}
		_progressDialog.setMessage(message);
	}

	public void onComplete() {
		_progressDialog.dismiss();
		Task task = _asyncTask;
		_asyncTask = null;
		_taskCompleteListener.onTaskComplete(task);
	}

	public Object retainTask() {
		if (_asyncTask != null) {
			_asyncTask.setProgressTracker(null);
		}
		_progressDialog.dismiss();
		return _asyncTask;
	}

	public void handleRetainedTask(Object instance) {
		if (instance instanceof Task) {
			_asyncTask = (Task) instance;
			_asyncTask.setProgressTracker(this);
		}
	}
}
