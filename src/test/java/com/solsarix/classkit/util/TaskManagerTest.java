/*
 * Drives TaskManager with KeyTask, a task that tells every subscribed ResultListener its key when
 * it finishes, and checks the rules the manager keeps. A key runs once at a time,
 * executeOrSubscribe adds listeners to the running task, a single task under a tag cancels its
 * unfinished predecessor, and a locking task holds later tasks until unlock. Background work runs
 * in the calling thread, but results arrive only when the main looper is idled, so each test
 * controls when a task counts as finished. TaskManager's state is static, so the lock is released
 * after every test.
 */
package com.solsarix.classkit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    interface ResultListener extends AbstractTask.TaskListener {
        void onResult(String key);
    }

    static class Recorder implements ResultListener {
        final List<String> results = new ArrayList<String>();

        public void onResult(String key) { results.add(key); }
    }

    /** Tells each of its subscribers its key once it has finished. */
    static class KeyTask extends AbstractTask<ResultListener> {
        /**
         * Set by a test before execution to make the task a locking one.
         */
        boolean locking = false;

        KeyTask(String key, ResultListener listener) {
            super(RuntimeEnvironment.getApplication(), key, listener);
        }

        @Override
        public boolean isLockingTask() { return locking; }

        /**
         * Does no work; only when the result is delivered matters.
         */
        @Override
        protected Integer doInBackground(Void... params) { return 0; }

        @Override
        protected void onPostExecute(Integer result) {
            // Each subscriber records the key, so the recorder's order shows which tasks finished
            // and in what sequence.
            performSubscribers(new SubscriberPerformance() {
                @Override
                protected void perform(ResultListener listener) { listener.onResult(mKey); }
            });
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void runTasksInTheCallingThread() {
        // A started task stays unfinished until the main looper delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void unlock() {
        // Runs even after a failed assertion, so a lock left by a locking test cannot hold the
        // tasks of the next test.
        TaskManager.unlock();
    }

    /** Lets the main looper run until done, giving the queue processor's thread time to post. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void executeRunsTaskAndRefusesItsKeyUntilItHasFinished() {
        // While the first task is unfinished, a second one with the same key is refused with false
        // and never runs; once idle delivers the first result, the key is free again.
        assertTrue(TaskManager.execute(new KeyTask("execute", recorder)));
        assertFalse(TaskManager.execute(new KeyTask("execute", recorder)));
        idle();
        assertEquals(Arrays.asList("execute"), recorder.results);

        assertTrue(TaskManager.execute(new KeyTask("execute", recorder)));
        idle();
        assertEquals(Arrays.asList("execute", "execute"), recorder.results);
    }

    @Test
    public void executeOrSubscribeJoinsTheRunningTask() {
        Recorder joined = new Recorder();
        Recorder left = new Recorder();
        assertTrue(TaskManager.executeOrSubscribe(new KeyTask("subscribe", recorder)));
        KeyTask joining = new KeyTask("subscribe", joined);
        // Only the first task under the key starts; the later two return false, and their
        // listeners join the running task instead.
        assertFalse(TaskManager.executeOrSubscribe(joining));
        assertFalse(TaskManager.executeOrSubscribe(new KeyTask("subscribe", left)));
        // The listener is removed before the result arrives, so left hears nothing.
        assertTrue(TaskManager.unsubscribe("subscribe", left));
        idle();

        // PENDING shows that joining never ran; only its listener was taken over, and recorder and
        // joined each hear the one result.
        assertEquals(AsyncTask.Status.PENDING, joining.getStatus());
        assertEquals(Arrays.asList("subscribe"), recorder.results);
        assertEquals(Arrays.asList("subscribe"), joined.results);
        assertTrue(left.results.isEmpty());
    }

    @Test
    public void listenersOfAnotherTypeAreNotSubscribed() {
        KeyTask task = new KeyTask("typed", recorder);
        // A plain TaskListener has no onResult; the single entry in recorder shows it was not
        // subscribed.
        task.subscribe(new AbstractTask.TaskListener() {});
        assertTrue(TaskManager.execute(task));
        idle();
        assertEquals(Arrays.asList("typed"), recorder.results);
    }

    @Test
    public void singleTaskCancelsTheUnfinishedOneBeforeIt() {
        KeyTask first = new KeyTask("single-1", recorder);
        assertTrue(TaskManager.executeAsSingleTask("tag", first));
        assertTrue(TaskManager.isSingleTaskPendingOrRunning("tag"));
        // Same tag, different key: the unfinished first task is cancelled, so only single-2
        // reports.
        assertTrue(TaskManager.executeAsSingleTask("tag", new KeyTask("single-2", recorder)));
        assertTrue(first.isCancelled());
        idle();

        assertEquals(Arrays.asList("single-2"), recorder.results);
        // The tag is cleared once its task has finished.
        assertFalse(TaskManager.isSingleTaskPendingOrRunning("tag"));

        assertTrue(TaskManager.execute(new KeyTask("held", recorder)));
        // The key held is still running from execute, so the single task is refused and its tag is
        // never marked pending or running.
        assertFalse(TaskManager.executeAsSingleTask("refused", new KeyTask("held", recorder)));
        idle();
        assertFalse(TaskManager.isSingleTaskPendingOrRunning("refused"));
    }

    @Test
    public void lockingTaskHoldsLaterTasksUntilUnlock() throws InterruptedException {
        KeyTask locking = new KeyTask("locking", recorder);
        locking.locking = true;
        assertTrue(TaskManager.execute(locking));
        // Nothing else runs, so the locking task starts at once and sets the lock.
        assertTrue(TaskManager.isLocked());
        KeyTask later = new KeyTask("later", recorder);
        // The later task is accepted with true but queued, and it is still PENDING after idle.
        assertTrue(TaskManager.execute(later));
        idle();
        assertEquals(AsyncTask.Status.PENDING, later.getStatus());

        TaskManager.unlock();
        // After unlock, the queue is worked off by a thread that posts to the main looper, so a
        // single idle is not enough.
        idleUntil(() -> later.getStatus() == AsyncTask.Status.FINISHED);
        // The order shows later ran only after the locking task had finished.
        assertEquals(Arrays.asList("locking", "later"), recorder.results);
    }

    @Test
    public void lockingTaskWaitsForRunningTasksAndAnUnstartableOneLeavesNoLock() {
        assertTrue(TaskManager.execute(new KeyTask("running", recorder)));
        KeyTask locking = new KeyTask("waiting", recorder);
        locking.locking = true;
        // With running unfinished, the locking task is accepted but not started, and no lock is
        // set yet.
        assertTrue(TaskManager.execute(locking));
        assertEquals(AsyncTask.Status.PENDING, locking.getStatus());
        assertFalse(TaskManager.isLocked());
        idle();
        // running's result arrived in the idle above, so executeAllTasks now starts the queued
        // locking task, which sets the lock.
        TaskManager.executeAllTasks();
        assertTrue(TaskManager.isLocked());
        idle();
        assertEquals(Arrays.asList("running", "waiting"), recorder.results);

        TaskManager.unlock();
        KeyTask finished = new KeyTask("finished", recorder);
        finished.locking = true;
        // Executed directly, outside TaskManager, and finished before it is queued.
        finished.execute();
        idle();
        TaskManager.addTaskToQueue(finished);
        // A finished AsyncTask cannot be executed again, so executeAllTasks returns 0 and leaves
        // no lock behind.
        assertEquals(0, TaskManager.executeAllTasks());
        assertFalse(TaskManager.isLocked());
    }
}
