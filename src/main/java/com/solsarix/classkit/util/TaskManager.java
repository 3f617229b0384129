package com.solsarix.classkit.util;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Static registry and queue for AbstractTasks, keyed by getKey(). Later callers with the same key
 * can subscribe, and locking holds queued tasks back.
 */
public class TaskManager {
	public final static int ALL_TASKS = -1;

	public final static String TAG = TaskManager.class.getSimpleName();

	// key - task.getKey(), value - task
	private final static HashMap<String, AbstractTask<?>> TASKS = new HashMap<String, AbstractTask<?>>();
	
	// key - some value, value - one single resource task of any type
	private final static HashMap<String, AbstractTask<?>> SINGLE_TASKS = new HashMap<String, AbstractTask<?>>();

	/**
	 * Tasks not yet started. While it is non-empty and unlocked, a single-threaded scheduler
	 * drains it every 10 seconds.
	 */
	private final static LinkedBlockingDeque<AbstractTask<?>> QUEUE = new LinkedBlockingDeque<AbstractTask<?>>();
	/**
	 * Lets one caller at a time into executeTasks. A caller that loses tryAcquire starts nothing
	 * and just returns the queue size.
	 */
	private final static Semaphore ALLOWED = new Semaphore(1);
	private final static ScheduledThreadPoolExecutor EXECUTOR = new ScheduledThreadPoolExecutor(1);
	private final static Runnable QUEUE_PROCESSOR = new QueueProcessor();

	private static ScheduledFuture<?> scheduledFuture = null;
	private static boolean isLocked = false;

	public static boolean isLocked() {
		return isLocked;
	}

	public static void lock() {
		Log.d(TAG, "Queue processor is locked");
		isLocked = true;
		validateQueueProcessorState();
	}

	public static void unlock() {
		Log.d(TAG, "Queue processor is unlocked");
		isLocked = false;
		validateQueueProcessorState();
	}

	/**
	 * <p>
	 * Explicitly determines whether queue processor is being locked or not.
	 * </p>
	 * @param aIsLocked
	 *            false, if you wish to unlock the queue processor. true if you wish to
	 *            lock it.
	 */
	public static void setLocked(boolean aIsLocked) {
		Log.d(TAG, "Queue processor is " + (aIsLocked? "" : "un") + "locked with setLocked()");
		isLocked = aIsLocked;
		validateQueueProcessorState();
	}

	public static AbstractTask<?> getTask(String key) {
		AbstractTask<?> result = null;
		synchronized(TASKS) {
			result = TASKS.get(key);
		}
		return result;
	}

	public static boolean addTaskToQueue(AbstractTask<?> task) {
		return QUEUE.offer(task);
	}

	public static boolean addTaskToHeadOfQueue(AbstractTask<?> task) {
		return QUEUE.offerFirst(task);
	}

	public static void removeTaskFromQueue(AbstractTask<?> task) {
		QUEUE.remove(task);
	}
	
	/**
	 * Cancels the unfinished task under the same tag without interrupting it, then replaces it
	 * once execute takes the new task; execute refuses it if its key is held by an unfinished
	 * task.
	 */
	public static boolean executeAsSingleTask(String tag, AbstractTask<?> task) {
		boolean result = true;
		synchronized(SINGLE_TASKS) {
			AbstractTask<?> oldTask = SINGLE_TASKS.get(tag);
			if(oldTask != null) {
				if(oldTask.getStatus() != AsyncTask.Status.FINISHED) {
					oldTask.tryCancel(false);
				}
			}
			result = execute(task);
			if(result) {
				SINGLE_TASKS.put(tag, task);
			}
		}
		return result;
	}
	
	public static boolean isSingleTaskPendingOrRunning(String tag) {
		boolean result = false;
		synchronized(SINGLE_TASKS) {
			AbstractTask<?> task = SINGLE_TASKS.get(tag);
			if(task != null) {
				if(task.getStatus() != AsyncTask.Status.FINISHED) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns false when no task is registered under key, including one already cleared as
	 * finished.
	 */
	public static <TL extends AbstractTask.TaskListener> boolean unsubscribe(String key, TL listener) {
		boolean result = false;
		synchronized(TASKS) {
			AbstractTask<?> task = TASKS.get(key);
			if(task != null) {
				result = task.unsubscribe(listener);
				Log.d(TAG, "Unsubscribed from task " + key);
			}
		}
		return result;
	}

	/**
	 * If an unfinished task holds the key, the new task's listener joins it and the new task never
	 * runs; false is returned.
	 */
	public static boolean executeOrSubscribe(AbstractTask<?> task) {
		boolean unique = true;
		clearFinishedTasks();
		synchronized(TASKS) {
			AbstractTask<?> oldTask = TASKS.get(task.getKey());
			if(oldTask != null) {
				if(oldTask.getStatus() != AsyncTask.Status.FINISHED) {
					oldTask.subscribe(task.getListener());
					unique = false;
					Log.d(TAG, "Subscribed to task " + task.getKey());
				}
			}
		}
		return unique? execute(task) : false;
	}

	/**
	 * Registers the task under its key. Unlocked, it starts at once (a locking task once no task
	 * runs); locked, it waits at the tail.
	 * Returns false if an unfinished task holds the key.
	 */
	public static boolean execute(AbstractTask<?> task) {
		boolean result = true;
		clearFinishedTasks();
		try {
			synchronized(TASKS) {
				AbstractTask<?> oldTask = TASKS.get(task.getKey());
				if(oldTask != null) {
					if(oldTask.getStatus() != AsyncTask.Status.FINISHED) {
						result = false;
					}
					else {
						// A finished entry is replaced, so a key can be reused once its task ends.
						TASKS.put(task.getKey(), task);
					}
				}
				else {
					TASKS.put(task.getKey(), task);
				}
			}
			if(!result) {
				Log.w(TAG, "Task " + task.getKey() + " is already added");
			}
			else {
				if(!isLocked) {
					// Put at the head so that executeTasks(1) polls this task, not an older queued
					// one.
					result = addTaskToHeadOfQueue(task);
					if(result) {
						Log.d(TAG, "Task " + task.getKey() + " added to head of queue");
						// If another caller holds ALLOWED, nothing starts here and the task stays
						// queued for the processor.
						executeTasks(1);
					}
				}
				else {
					result = addTaskToQueue(task);
					Log.d(TAG, "Task " + task.getKey() + " enqueued with result " + result);
				}
			}
		}
		catch(Exception e) {
			// Any failure while registering or starting falls back to queueing at the tail.
			result = addTaskToQueue(task);
			Log.d(TAG, "Task " + task.getKey() + " enqueued by exception with result " + result);
		}

		validateQueueProcessorState();

		return result;
	}

	/**
	 * Executes all tasks from the queue.
	 * 
	 * @return Number of tasks that were left in the queue.
	 */
	public static int executeAllTasks() {
		return executeTasks(ALL_TASKS);
	}

	/**
	 * <p>
	 * Executes task at the head of the queue until either there are no tasks
	 * left in the queue or desired number of tasks is reached.
	 * </p>
	 * <p>
	 * All task-starting failures are logged, so it is not necessary to forward
	 * the exceptions up from this method.
	 * </p>
	 * 
	 * @return Number of tasks that were left in the queue.
	 */
	public static int executeTasks(int count) {
		clearFinishedTasks();
		if(ALLOWED.tryAcquire()) {
			if(!isLocked) {
				AbstractTask<?> task = null;
				boolean startLockingTask = false;
				// The size is taken once, so tasks added during this loop wait for a later call.
				if(count == ALL_TASKS) {
					count = QUEUE.size();
				}
				Log.d(TAG, "Executing " + count + " task(s) from queue");
				for(int i = 0; i < count; ++i) {
					task = QUEUE.poll();
					if(task == null) {
						break;
					}
					startLockingTask = task.isLockingTask();
					// The manager is locked only when no registered task is RUNNING.
					if(startLockingTask) {
						synchronized(TASKS) {
							final Collection<AbstractTask<?>> tasks = TASKS.values();
							for(AbstractTask<?> checkTask : tasks) {
								if(checkTask.getStatus() == AsyncTask.Status.RUNNING) {
									startLockingTask = false;
									Log.d(TAG, "Can't start task " + task.getKey() + " due to a running task " + checkTask.getKey());
									break;
								}
							}
							if(startLockingTask) {
								TaskManager.lock();
							}
						}
						if(!startLockingTask) {
							// It waits at the head of the queue until the running tasks end.
							QUEUE.offerFirst(task);
							break;
						}
					}
					try {
						task.execute();
						Log.d(TAG, "Task " + task.getKey() + " started");
						if(startLockingTask) {
							// no more tasks to start
							Log.d(TAG, "Delaying other " + (count - i - 1) + " task(s)");
							// Once a locking task has started, the remaining tasks stay queued
							// until unlock.
							break;
						}
					}
					catch(IllegalStateException e) {
						// AsyncTask throws this when a task was already started; such a task is
						// dropped, not requeued, and a locking task's lock is released.
						Log.e(TAG, "Unable to execute task " + task.getKey() + " due to it's illegal state", e);
						if(task.isLockingTask()) {
							unlock();
						}
					}
					catch(Exception e) {
						// Any other failure requeues the task at the tail and stops the loop. A
						// locking task's lock is released first so the queue is not held.
						Log.e(TAG, "Unable to execute task, adding it to queue", e);
						if(task.isLockingTask()) {
							unlock();
						}
						if(!QUEUE.offer(task)) {
							Log.e(TAG, "Unable to add task back to the queue");
						}
						break;
					}
				}
			}

			ALLOWED.release();
		}

		validateQueueProcessorState();

		return QUEUE.size();
	}

	/**
	 * Drops FINISHED entries from both maps so a finished task never blocks a new one with the
	 * same key. The counts are only logged.
	 */
	private static void clearFinishedTasks() {
		synchronized(TASKS) {
			int pendingCnt = 0;
			int runningCnt = 0;
			Log.d(TAG, "Task table contains " + TASKS.size() + " task(s) before cleaning");
			for(Iterator<Map.Entry<String, AbstractTask<?>>> it = TASKS.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, AbstractTask<?>> entry = it.next();
				if(entry.getValue().getStatus() == AsyncTask.Status.FINISHED) {
					Log.d(TAG, "Removing finished task with key " + entry.getKey());
					it.remove();
				}
				else {
					if(entry.getValue().getStatus() == AsyncTask.Status.RUNNING) {
						++runningCnt;
					}
					else if(entry.getValue().getStatus() == AsyncTask.Status.PENDING) {
						++pendingCnt;
					}
				}
			}
			Log.d(TAG, "Remaining: pending=" + pendingCnt + " running=" + runningCnt);
			Log.d(TAG, "Task table contains " + TASKS.size() + " task(s) after cleaning");
		}
		synchronized(SINGLE_TASKS) {
			int pendingCnt = 0;
			int runningCnt = 0;
			Log.d(TAG, "Single task table contains " + SINGLE_TASKS.size() + " task(s) before cleaning");
			for(Iterator<Map.Entry<String, AbstractTask<?>>> it = SINGLE_TASKS.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, AbstractTask<?>> entry = it.next();
				if(entry.getValue().getStatus() == AsyncTask.Status.FINISHED) {
					Log.d(TAG, "Removing finished task with key " + entry.getKey());
					it.remove();
				}
				else {
					if(entry.getValue().getStatus() == AsyncTask.Status.RUNNING) {
						++runningCnt;
					}
					else if(entry.getValue().getStatus() == AsyncTask.Status.PENDING) {
						++pendingCnt;
					}
				}
			}
			Log.d(TAG, "Remaining: pending=" + pendingCnt + " running=" + runningCnt);
			Log.d(TAG, "Single task table contains " + SINGLE_TASKS.size() + " task(s) after cleaning");
		}
	}

	private static void validateQueueProcessorState() {
		// The first run has no delay; each later run starts 10 seconds after the previous one
		// ends.
		if(QUEUE.size() > 0 && !isLocked) {
			Log.d(TAG, "Starting queue processor");
			if(scheduledFuture == null || scheduledFuture.isCancelled()) {
				scheduledFuture = EXECUTOR.scheduleWithFixedDelay(QUEUE_PROCESSOR, 0, 10, TimeUnit.SECONDS);
			}
		}
		else if(scheduledFuture != null) {
			Log.d(TAG, "Stopping queue processor");
			// cancel(false) lets a run in progress finish. The reference is cleared either way so
			// the next start schedules anew.
			if(scheduledFuture.cancel(false)) {
				Log.d(TAG, "Queue processor task was cancelled");
			}
			else if(scheduledFuture.isDone()) {
				Log.d(TAG, "Can't cancel queue processor because it's done");
			}
			else if(scheduledFuture.isCancelled()) {
				Log.d(TAG, "Can't cancel queue processor because it's already cancelled");
			}
			else {
				Log.d(TAG, "Can't cancel queue processor");
			}
			scheduledFuture = null;
		}
	}
}
