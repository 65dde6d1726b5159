/*
 * Extends the shared call count with total elapsed time in microseconds, so one named instance
 * from StatsCollector holds both. Time is added either by closing a Watch, typically in
 * try-with-resources, or by passing an externally measured duration to addInvocation.
 */
package com.draritra.commons.stats;

import com.google.common.base.Stopwatch;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Statistics for how long code took to execute and how many times it was executed.
 */
public class CodeWatch extends Counter {
	private static final TimeUnit TIME_UNIT = TimeUnit.MICROSECONDS;
	private final AtomicLong fTime = new AtomicLong();

	/**
	 * Starts timing when created; close stops it and records one invocation with its elapsed time.
	 */
	public class Watch implements AutoCloseable {
		private final Stopwatch fStopwatch = Stopwatch.createStarted();

		public long elapsed(TimeUnit unit) {
			return fStopwatch.elapsed(unit);
		}

		public Duration getDuration() {
			return Duration.ofMillis(fStopwatch.elapsed(TimeUnit.MILLISECONDS));
		}

		@Override
		public void close() throws RuntimeException {
			fStopwatch.stop();
			fCount.incrementAndGet();
			fTime.addAndGet(fStopwatch.elapsed(TIME_UNIT));
		}
	}

	/**
	 * Returns null for proxy or synthetic classes, so callers must check; otherwise the key is the
	 * simple class name, '#', then name, the same key form Counter.get uses.
	 */
	public static CodeWatch get(Class<?> clazz, String name) {
		if (Proxy.isProxyClass(clazz) || clazz.isSynthetic()) {
			return null;
		} else {
			return StatsCollector.getInstance().getCodeWatch(clazz.getSimpleName() + "#" + name);
		}
	}

	public static CodeWatch get(Object object, String name) {
		return get(object.getClass(), name);
	}

	CodeWatch(String name) {
		super(name);
	}

	public Watch watch() {
		return new Watch();
	}

	/**
	 * Microseconds are truncated to whole milliseconds, so a total of 1,500 µs reports as 1 ms.
	 */
	public Duration getTime() {
		return Duration.of(TIME_UNIT.toMillis(fTime.get()), ChronoUnit.MILLIS);
	}

	public void addInvocation(long duration, TimeUnit unit) {
		fCount.incrementAndGet();
		fTime.addAndGet(TIME_UNIT.convert(duration, unit));
	}
}
