/*
 * Holds a named, thread-safe count in an AtomicLong. The static get methods fetch the single
 * shared instance for a class and name from StatsCollector, creating it on first use, and getValue
 * exposes the count as a Measure.
 */
package com.draritra.commons.stats;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A simple, monotonically increasing count of the number of times something has happened.
 */
public class Counter implements Measure {
	private final String fName;
	protected final AtomicLong fCount = new AtomicLong();

	/**
	 * Returns null for proxy or synthetic classes; otherwise keys by simple class name, '#', name.
	 */
	public static Counter get(Class<?> clazz, String name) {
		if (Proxy.isProxyClass(clazz) || clazz.isSynthetic()) {
			return null;
		} else {
			return StatsCollector.getInstance().getCounter(clazz.getSimpleName() + "#" + name);
		}
	}

	public static Counter get(Object object, String name) {
		return get(object.getClass(), name);
	}

	Counter(String name) {
		fName = name;
	}

	public long getCount() {
		return fCount.get();
	}

	public void increment() {
		fCount.incrementAndGet();
	}

	public void add(long delta) {
		fCount.addAndGet(delta);
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public Number getValue() {
		return getCount();
	}
}
