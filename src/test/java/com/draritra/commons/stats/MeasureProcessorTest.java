/*
 * Drives a test MeasureProcessor through rounds at fixed instants and checks its derived gauges:
 * per-second counter rates, counter deltas, and average watch durations in seconds or
 * milliseconds. Each round compares against the previous one, so the first round yields only NaN,
 * and a key missing from a round loses its baseline.
 */
package com.draritra.commons.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MeasureProcessorTest {
	private static final Instant START = Instant.parse("2026-01-01T00:00:00Z");

	/** Rate and delta for counters; average in seconds for "seconds" watches, else in ms. */
	private static class Processor extends MeasureProcessor {
		Processor(Collection<Measure> measures) {
			super(List.of(measures));
		}

		@Override
		protected Collection<Gauge> process(Measure measure) {
			final String name = measure.getName();
			// The name is checked before the type, so the "seconds" watch is averaged in seconds,
			// and anything that is not a watch is cast to Counter.
			if (name.endsWith("seconds")) {
				return List.of(averageDuration(name, "avg", (CodeWatch) measure));
			} else if (measure instanceof CodeWatch) {
				return List.of(averageDurationMillis(name, "avg", (CodeWatch) measure));
			}
			return List.of(perSecond(name, "rate", (Counter) measure),
					new Gauge(name, "delta", delta(name + ":delta", measure.getValue())));
		}
	}

	private static Map<String, Double> values(Collection<Gauge> gauges) {
		// toMap throws if two gauges share a name, so gauge names must be unique within a round.
		return gauges.stream().collect(Collectors.toMap(Gauge::getName, g -> g.getValue().doubleValue()));
	}

	@Test
	void turnsMeasuresIntoRatesAndAveragesBetweenRounds() {
		final Counter counter = Counter.get(MeasureProcessorTest.class, "processed");
		final CodeWatch seconds = CodeWatch.get(MeasureProcessorTest.class, "seconds");
		final CodeWatch millis = CodeWatch.get(MeasureProcessorTest.class, "millis");
		counter.add(100);
		final Processor processor = new Processor(List.of(counter, seconds, millis));

		final Map<String, Double> first = values(processor.process(START));
		assertEquals(4, first.size());
		// With no earlier round, the rate, the delta and both averages are all NaN.
		assertTrue(first.values().stream().allMatch(value -> value.isNaN()));

		counter.add(300);
		for (CodeWatch watch : List.of(seconds, millis)) {
			watch.addInvocation(1, TimeUnit.SECONDS);
			watch.addInvocation(2, TimeUnit.SECONDS);
		}
		final Map<String, Double> second = values(processor.process(START.plusSeconds(2)));
		// The counter went from 100 to 400 over 2 s, and 300 / 2 gives 150 per second.
		assertEquals(150.0, second.get("MeasureProcessorTest#processed:rate"));
		assertEquals(300.0, second.get("MeasureProcessorTest#processed:delta"));
		// Each watch gained two invocations totalling 3 s, which gives an average of 1.5 s, or
		// 1500 ms.
		assertEquals(1.5, second.get("MeasureProcessorTest#seconds:avg"));
		assertEquals(1500.0, second.get("MeasureProcessorTest#millis:avg"));
	}

	@Test
	void keySkippedForARoundStartsAgainFromNaN() {
		final Counter counter = Counter.get(MeasureProcessorTest.class, "skipped");
		final List<Measure> measures = new ArrayList<>(List.of(counter));
		final Processor processor = new Processor(measures);
		processor.process(START);
		counter.add(10);
		assertEquals(10.0, values(processor.process(START.plusSeconds(1))).get("MeasureProcessorTest#skipped:rate"));

		measures.clear();
		assertTrue(processor.process(START.plusSeconds(2)).isEmpty());
		measures.add(counter);
		counter.add(10);
		// The counter was absent from the third round, so its baseline was dropped and the fourth
		// round starts over at NaN despite the new 10.
		assertTrue(values(processor.process(START.plusSeconds(3))).get("MeasureProcessorTest#skipped:rate").isNaN());
	}
}
