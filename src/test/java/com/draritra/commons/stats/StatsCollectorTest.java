/*
 * Checks that the collector's stats include each counter, watch and gauge created, and that values
 * read from that collection after changes are current rather than fixed when it was fetched.
 */
package com.draritra.commons.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StatsCollectorTest {
	@Test
	void holdsEveryMeasureWithLiveValues() {
		final Counter counter = Counter.get(StatsCollectorTest.class, "collected");
		final CodeWatch watch = CodeWatch.get(StatsCollectorTest.class, "collectedWatch");
		final AtomicInteger level = new AtomicInteger(3);
		final Gauge gauge = Gauge.register(level, "level", "value", level::get);

		final Collection<Measure> stats = StatsCollector.getInstance().getStats();
		assertTrue(stats.containsAll(List.of(counter, watch, gauge)));
		counter.add(7);
		watch.addInvocation(1, TimeUnit.SECONDS);
		level.set(9);

		final Map<String, Number> values = stats.stream()
				.collect(Collectors.toMap(Measure::getName, Measure::getValue));
		// The counter reports a long count, the watch reports its invocation count, and the gauge
		// returns the supplier's Integer, so the expected types differ.
		assertEquals(7L, values.get("StatsCollectorTest#collected"));
		assertEquals(1L, values.get("StatsCollectorTest#collectedWatch"));
		assertEquals(9, values.get("AtomicInteger#level:value"));
	}
}
