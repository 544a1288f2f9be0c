/*
 * Tests the singleton TaskExecutor, the SafeFutureTask future and the ItemMerger merge. Network
 * work hands its result or failure to a callback on the main thread. Actions can be submitted to
 * the network and I/O executors, or queued on the main looper. A future that is interrupted
 * answers null. The merge keeps one item per name once case and spacing are ignored. Results
 * produced on other threads are collected with the harness's await, which pumps the main looper
 * until a value arrives.
 */
package io.privonor.protection.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import jp.ne.obbelor.AppHarness;

import org.junit.Test;

public class TaskExecutorTest extends AppHarness {
    /**
     * Runs the callable on the network executor and waits until a callback records an outcome,
     * returning either the success value or the Exception itself, so callers tell them apart by
     * type. A callable that returns null never sets the reference, so await fails after its time
     * limit.
     */
    private static Object run(Callable<Object> callable) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        TaskExecutor.getInstance().executeNetwork(callable, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                // The success callback must arrive on the main looper's thread, which is why run
                // depends on await pumping that looper rather than on a plain sleep.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                result.set(value);
            }

            @Override
            public void onFailure(Exception error) {
                result.set(error);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void networkWorkHandsItsOutcomeToMain() throws Exception {
        Thread main = Thread.currentThread();
        // The callable reports which thread ran it, so the expected string proves the work ran off
        // the test thread, which is the main looper's thread here.
        assertEquals("ran on network", run(() -> Thread.currentThread() != main ? "ran on network" : "ran on main"));
        Object failure = run(() -> {
            throw new IOException("offline");
        });
        // The callable's IOException is delivered wrapped in an ExecutionException, so the check
        // unwraps it with getCause.
        assertTrue(((ExecutionException) failure).getCause() instanceof IOException);
    }

    @Test
    public void submittedActionsRunOnTheirExecutors() throws Exception {
        List<Thread> threads = new ArrayList<>();
        // Calling get on each returned future blocks until its action has run, so both threads are
        // recorded before the size check.
        TaskExecutor.getInstance().submitNetwork(() -> threads.add(Thread.currentThread())).get();
        TaskExecutor.getInstance().submitIo(() -> threads.add(Thread.currentThread())).get();
        assertEquals(2, threads.size());
        assertNotSame(Thread.currentThread(), threads.get(0));
        assertNotSame(Thread.currentThread(), threads.get(1));

        // runOnMain only queues the action: the list still holds two threads until idle() drains
        // the main looper, which then runs the action on the test thread.
        TaskExecutor.getInstance().runOnMain(() -> threads.add(Thread.currentThread()));
        assertEquals(2, threads.size());
        idle();
        assertSame(Thread.currentThread(), threads.get(2));
    }

    @Test
    public void interruptedGetReturnsNullAndKeepsTheFlag() throws Exception {
        // The task is never run, so a normal get would wait forever; with the interrupt flag set
        // beforehand, get returns null at once.
        SafeFutureTask<String> never = new SafeFutureTask<>(() -> "never run");
        Thread.currentThread().interrupt();
        assertNull(never.get());
        // Thread.interrupted both reads and clears the flag, so the check also keeps the interrupt
        // from leaking into later tests.
        assertTrue(Thread.interrupted());
    }

    @Test
    public void mergeKeepsTheBestItemPerName() {
        ScoredItem firstBar = new ScoredItem("bar", 5);
        // "Foo " and "foo" count as one name and the score-3 item wins over score 1; "bar" and
        // "BAR" tie at 5, and the instance from the first iterator is the one kept.
        List<ScoredItem> merged = new ArrayList<>(ItemMerger.mergeByKey(
                Arrays.asList(new ScoredItem("Foo ", 1), firstBar).iterator(),
                Arrays.asList(new ScoredItem("foo", 3), new ScoredItem("BAR", 5)).iterator()));
        // Sorting by score puts foo (3) before bar (5), fixing the positions the next asserts
        // read.
        merged.sort((a, b) -> a.score - b.score);
        assertEquals(2, merged.size());
        assertEquals("foo", merged.get(0).name);
        assertSame(firstBar, merged.get(1));
    }
}
