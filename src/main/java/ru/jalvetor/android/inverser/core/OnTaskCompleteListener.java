/*
 * Callback that receives the Task instance once it has completed.
 */
package ru.jalvetor.android.inverser.core;

public interface OnTaskCompleteListener {
    void onTaskComplete(Task task);
}
