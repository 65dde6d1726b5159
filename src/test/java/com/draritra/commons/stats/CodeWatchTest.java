/*
 * Checks that a watch closed by try-with-resources records one invocation and its time, and that
 * invocations added in other units sum to whole milliseconds.
 */
package com.draritra.commons.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CodeWatchTest {
	@Test
	void timesCodeRunInsideAWatch() throws InterruptedException {
		final CodeWatch watch = CodeWatch.get(CodeWatchTest.class, "timed");
		try (CodeWatch.Watch running = watch.watch()) {
			Thread.sleep(20);
			assertTrue(running.elapsed(TimeUnit.MILLISECONDS) >= 20);
			assertTrue(running.getDuration().toMillis() >= 20);
			// The invocation is counted only when the watch closes, not while it runs.
			assertEquals(0, watch.getCount());
		}
		assertSame(watch, CodeWatch.get(this, "timed"));
		assertEquals(1, watch.getCount());
		assertTrue(watch.getTime().toMillis() >= 20);
	}

	@Test
	void addsInvocationsInAnyUnitAndReadsWholeMilliseconds() {
		final CodeWatch watch = CodeWatch.get(CodeWatchTest.class, "added");
		watch.addInvocation(2, TimeUnit.SECONDS);
		watch.addInvocation(1999, TimeUnit.MICROSECONDS);
		assertEquals(2, watch.getCount());
		// Two seconds plus 1999 µs reads as 2001 ms, not 2002, because the fraction of a
		// millisecond is dropped.
		assertEquals(Duration.ofMillis(2001), watch.getTime());
	}
}
