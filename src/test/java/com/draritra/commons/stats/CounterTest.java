/*
 * Checks that counters are shared per class and name, are named "SimpleName#name", and that proxy
 * instances yield no counter or watch.
 */
package com.draritra.commons.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class CounterTest {
	@Test
	void countsEventsOnOneSharedCounterPerClassAndName() {
		final Counter counter = Counter.get(CounterTest.class, "events");
		counter.increment();
		counter.add(4);
		// Getting by an instance resolves to its class, so this returns the same counter as
		// get(CounterTest.class, "events").
		assertSame(counter, Counter.get(this, "events"));
		assertEquals("CounterTest#events", counter.getName());
		assertEquals(5, Counter.get(this, "events").getCount());
	}

	@Test
	void givesNoMeasureForProxyClasses() {
		final Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Runnable.class }, (object, method, args) -> null);
		assertNull(Counter.get(proxy, "proxied"));
		assertNull(CodeWatch.get(proxy, "proxied"));
	}
}
