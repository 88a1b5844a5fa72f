/*
 * Checks small helpers: Fifo order and its empty case, ThreadPool running every job and ending its
 * workers, ResourceBundleHelper formatting with "?" for a missing key or bundle, and InetService
 * port lookup by service name.
 */
package com.syrerio.netview.util;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UtilTest {

    @Test
    public void fifoGivesTheOldestFirstAndNullWhenEmpty() {
	Fifo f = new Fifo(true);
	f.queue("one");
	f.queue("two");
	f.queue("three");
	assertEquals("one", f.dequeue());
	assertEquals("two", f.dequeue());
	assertEquals("three", f.dequeue());
	assertNull(f.dequeue());
	assertEquals(0, f.size());
    }

    @Test
    public void threadPoolRunsEveryJobAndItsWorkersDieOnShutDown() throws Exception {
	ThreadPool pool = new ThreadPool(1, 4, 1, 50);
	// The latch counts down once per job, so awaiting it proves all 30 ran within ten seconds.
	final CountDownLatch done = new CountDownLatch(30);
	for (int i = 0; i < 30; i++)
	    pool.run(new Runnable() {
		    public void run() {
			done.countDown();
		    }
		});
	assertTrue(done.await(10, TimeUnit.SECONDS));
	try {
	    pool.run("not a job");
	    fail("a non-Runnable was taken");
	} catch (IllegalArgumentException e) {
	}
	pool.shutDown();
	// Workers end asynchronously, so the count is polled up to 100 times at 50 ms, five seconds in
	// all, before asserting none remain.
	for (int i = 0; i < 100 && pool.getRunningThreads() > 0; i++)
	    Thread.sleep(50);
	assertEquals(0, pool.getRunningThreads());
    }

    @Test
    public void resourceBundleHelperFormatsAndGivesAQuestionMarkForWhatIsMissing() {
	String bundle = "com.syrerio.netview.util.TestMessages";
	assertEquals("Host router1 is down", ResourceBundleHelper.format(bundle, "down", new Object[] {"router1"}));
	assertEquals("?", ResourceBundleHelper.format(bundle, "nosuchkey", new Object[0]));
	assertEquals("?", ResourceBundleHelper.getString("com.syrerio.netview.util.NoSuchBundle", "down"));
    }

    @Test
    public void servicePortsComeFromTheServicesFile() {
	assertEquals(22, InetService.getServicePort("ssh"));
	assertEquals(80, InetService.getServicePort("www"));
	// A name for which no port is found gives 0.
	assertEquals(0, InetService.getServicePort("snmpserver"));
    }
}
