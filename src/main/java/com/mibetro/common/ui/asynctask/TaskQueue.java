/*
 * Runs async tasks one at a time, where the head of _tasks is the task that is currently running.
 * enqueueTask starts a task only when it lands in an empty queue. dequeueTask must be given the
 * running head; it removes it and starts the next one, and cancelAttachedTasks also starts
 * whatever is left at the head. Every change to the queue happens under a lock on _tasks.
 * Subclasses supply the progress display, and hideProgress is called whenever a task that had
 * shown progress leaves the queue.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.utils.tools.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class TaskQueue {

	private static final String TAG = TaskQueue.class.getSimpleName();
	/**
	 * Acts both as the queue and as the lock object for every method here. Subclasses can reach
	 * it, so they must take the same lock.
	 */
	protected final Queue<MibetroAsyncTask> _tasks = new LinkedList<MibetroAsyncTask>();
	/**
	 * When true, enqueueTask skips the blocking check and the per-activity limit.
	 */
	private final boolean _isBackground;

	public TaskQueue(boolean isBackground) {
		_isBackground = isBackground;
	}

	/**
	 * Cancels all pending async tasks attached to the specified activity.
	 * 
	 * @param activity
	 *            Activity to which async tasks are attached.
	 */
	public <ActivityT extends MibetroActivity> void cancelAttachedTasks(final ActivityT activity) {
		synchronized (_tasks) {
			List<MibetroAsyncTask> cancelled = Tools.filter(_tasks, new Predicate<MibetroAsyncTask>() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean matches(MibetroAsyncTask item) {
					// Compares by reference, so only tasks bound to this exact activity instance
					// match.
					return item.getTargetActivity() == activity;
				}
			});
			// The matches are collected into a separate list first, so removing them does not
			// disturb iteration over _tasks.
			for (MibetroAsyncTask task : cancelled) {
				task.cancel();
				if (task.isProgressWasShown()) {
					this.hideProgress();
				}
				_tasks.remove(task);
				Log.i(TAG, "Cancelled task " + task + " currentTask = " + _tasks.peek() + " size " + _tasks.size());
			}
			// Starts whichever task is now at the head, so the queue keeps moving when the running
			// task was among those cancelled.
			if (!_tasks.isEmpty()) {
				_tasks.peek().startTask(this);
			}
		}
	}

	public void clearQueue() {
		synchronized (_tasks) {
			Log.i(TAG, "Clearing BackgroundTasksQueue " + _tasks.size());
			// The queue contents and the caller's stack trace are logged only when something is
			// actually being discarded.
			if (_tasks.size() != 0) {
				Log.i(TAG, Arrays.toString(_tasks.toArray()));
				Log.i(TAG, Tools.getCurrentStackTrace());
			}
			// TODO: what about network invokers?
			_tasks.clear();
			// The subclass hook runs while the lock is still held.
			this.onClearQueue();
		}
	}

	public void dequeueTask(MibetroAsyncTask task) {
		if (null == task)
			throw new IllegalArgumentException("task is null");
		// Only the current head can be dequeued. An empty queue, or any other task, throws
		// IllegalStateException and leaves the queue unchanged.
		synchronized (_tasks) {
			if (_tasks.isEmpty()) {
				throw new IllegalStateException("Dequeuing task  " + task
						+ " when queue is empty");
			}
			if (_tasks.peek() != task) {
				throw new IllegalStateException("Dequeuing task  " + task + " which is not current task "
						+ _tasks.peek());
			}
			// Progress is hidden before the next task starts, so the next task's own progress is
			// not cleared.
			if (task.isProgressWasShown()) {
				this.hideProgress();
			}
			_tasks.poll();
			if (!_tasks.isEmpty()) {
				_tasks.peek().startTask(this);
			}
		}
	}

	public void enqueueTask(MibetroActivity activity, MibetroAsyncTask task) {
		if (null == activity)
			throw new IllegalArgumentException("activity is null");
		if (null == task)
			throw new IllegalArgumentException("task is null");
		// The target activity is set before the lock and the checks, so even a task that is
		// skipped below has its activity assigned.
		task.initTargetActivity(activity);
		synchronized (_tasks) {
			Log.i(TAG, "Enqueuing AsyncTask " + task + " currentTask = " + this._tasks.peek() + " size "
					+ this._tasks.size());
			//if this task type is not background
			//and there is the same task in the queue
			//and it is not OK to add another task
			//then skip adding this task
			if (!_isBackground) {
				List<MibetroAsyncTask> activeTasks = new ArrayList<MibetroAsyncTask>();
				for (MibetroAsyncTask otherTask : _tasks) {
					if (otherTask.getTargetActivity() == task.getTargetActivity()) {
						activeTasks.add(otherTask);
						// A blocked task is dropped without an error, and nothing is started.
						if (task.isBlockedByTask(otherTask)) {
							Log.d(TAG, "Skip adding " + task + " because there is a blocking task " + otherTask + " in the queue. ");
							return;
						}
					}
				}
				// This counts tasks already queued for the same activity. With three already
				// queued the new one throws, and with two it is added, so at most three are ever
				// queued per activity.
				if (activeTasks.size() > 2) {
					throw new IllegalStateException("Enqueuing task  " + task
							+ " when there are too many active tasks " + Arrays.toString(activeTasks.toArray()));
				}
			}
			// Emptiness is read before the add, so only a task that becomes the sole entry, and
			// therefore the head, is started here.
			boolean shouldStartTask = _tasks.isEmpty();
			_tasks.add(task);
			if (shouldStartTask) {
				task.startTask(this);
			}
		}

	}

	public void enqueueTaskOrSkip(MibetroActivity activity, MibetroAsyncTask task) {
		// Because enqueueTask takes the same reentrant lock, checking for emptiness and enqueuing
		// happen as one step. A non-empty queue means the task is dropped.
		synchronized (_tasks) {
			if (_tasks.isEmpty()) {
				this.enqueueTask(activity, task);
			} else {
				Log.i(TAG, "Skipped task " + task + " because the queue is not empty");
			}
		}
	}

	public abstract void hideProgress();

	/**
	 * The base versions only reject null, and subclasses override them to react to lifecycle
	 * changes.
	 */
	public <ActivityT extends MibetroActivity> void onActivityPause(ActivityT activity, boolean isFinishing) {
		if (activity == null) {
			throw new IllegalArgumentException("activity is null");
		}
	}

	public <ActivityT extends MibetroActivity> void onActivityResume(ActivityT activity) {
		if (activity == null) {
			throw new IllegalArgumentException("activity is null");
		}
	}

	public void onClearQueue() {
	}

	public <ActivityT extends MibetroActivity> void reattachTasks(ActivityT oldActivity, ActivityT newActivity) {
		if (oldActivity == null) {
			throw new IllegalArgumentException("oldActivity is null");
		}
		if (newActivity == null) {
			throw new IllegalArgumentException("newActivity is null");
		}
		synchronized (_tasks) {
			for (MibetroAsyncTask task : _tasks) {
				if (task.getTargetActivity() == oldActivity) {
					// Moves queued tasks to a new activity instance, such as a recreated one, so
					// they later deliver results to it.
					task.switchTargetActivity(newActivity);
				}
			}
		}
	}

	public abstract void showProgress(String message, boolean cancelable);

	public abstract void updateProgressMessage(String message, boolean cancelable);

}
