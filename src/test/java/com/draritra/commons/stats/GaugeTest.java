/*
 * Checks that a gauge is named "OwnerClass#name:suffix" and rereads its supplier on every
 * getValue, so later additions to the list show up.
 */
package com.draritra.commons.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GaugeTest {
	@Test
	void registeredGaugeReadsTheSuppliersCurrentValue() {
		final List<String> queue = new ArrayList<>();
		final Gauge gauge = Gauge.register(queue, "gaugeQueue", "size", queue::size);
		queue.add("job");
		assertEquals("ArrayList#gaugeQueue:size", gauge.getName());
		assertEquals(1, gauge.getValue());
		queue.add("job");
		assertEquals(2, gauge.getValue());
	}
}
