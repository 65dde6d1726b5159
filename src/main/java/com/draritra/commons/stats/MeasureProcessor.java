/*
 * Turns cumulative measures into per-interval gauges by remembering each keyed value from the
 * previous pass. process(Instant) walks every measure collection, lets the subclass map each
 * measure to gauges through the helper methods, then makes this pass's values the baseline. The
 * first pass has no baseline, so its rates and averages are NaN.
 */
package com.draritra.commons.stats;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class MeasureProcessor {
	private final Iterable<Collection<Measure>> fMeasures;

	private Instant fPreviousNow;
	private Instant fNow;

	private Map<String, Number> fPreviousValues = new HashMap<>();
	private Map<String, Number> fCurrentValues;

	public MeasureProcessor(Iterable<Collection<Measure>> measures) {
		fMeasures = measures;
	}

	public Collection<Gauge> process() {
		return process(Instant.now());
	}

	/**
	 * Synchronized because a pass replaces the shared value maps and timestamps; keys not recorded
	 * during this pass are dropped from the baseline.
	 */
	public synchronized Collection<Gauge> process(Instant now) {
		fNow = now;
		fCurrentValues = new HashMap<>(fPreviousValues.size());
		Collection<Gauge> gauges = new ArrayList<>(fPreviousValues.size());
		for (Collection<Measure> measures : fMeasures) {
			for (Measure measure : measures) {
				Collection<Gauge> processedGauges = process(measure);
				if (processedGauges != null && !processedGauges.isEmpty()) {
					gauges.addAll(processedGauges);
				}
			}
		}
		fPreviousValues = fCurrentValues;
		fPreviousNow = fNow;
		fCurrentValues = null;
		return gauges;
	}

	/**
	 * @return {@link Gauge}s computed from {@link Measure}. Should be constructed with
	 *         {@link #perSecond(String, String, Counter)}, {@link #averageDuration(String, String, CodeWatch)}
	 *         or {@link #averageDurationMillis(String, String, CodeWatch)}.
	 */
	protected abstract Collection<Gauge> process(Measure measure);

	protected Gauge perSecond(String subject, String dimension, Counter counter) {
		return new Gauge(subject, dimension, differentiate(counter.getName() + ":cps", counter.getValue()));
	}

	protected Gauge averageDuration(String subject, String dimension, CodeWatch watch) {
		return new Gauge(subject, dimension, averageDuration(watch));
	}

	protected Gauge averageDurationMillis(String subject, String dimension, CodeWatch watch) {
		return new Gauge(subject, dimension, averageDuration(watch) * 1000);
	}

	/**
	 * Average seconds per invocation over the interval: time 2.0 s to 3.0 s with count 10 to 30
	 * gives 1.0 / 20 = 0.05. No new invocations gives NaN or infinity. Each watch may be averaged
	 * only once per pass, since its keys must be unique.
	 */
	protected double averageDuration(CodeWatch watch) {
		final double timeDelta = delta(watch.getName() + ":time", watch.getTime().toMillis() / 1000.0);
		final double countDelta = delta(watch.getName() + ":count", watch.getCount());
		return timeDelta / countDelta;
	}

	protected double delta(String key, Number currentValue) {
		final Number previousValue = updateValue(key, currentValue);
		if (previousValue == null) return Double.NaN;
		return currentValue.doubleValue() - previousValue.doubleValue();
	}

	private Number updateValue(String key, Number currentValue) {
		final Number previousValue = fPreviousValues.get(key);
		final Number duplicateValue = fCurrentValues.put(key, currentValue);
		assert duplicateValue == null : "duplicate key: " + key;
		return previousValue;
	}

	/**
	 * Rate per second: a counter going from 100 to 250 over 5,000 ms gives 150 * 1000 / 5000 = 30.
	 * Valid only inside a pass, since the current-value map is null otherwise; a zero-length
	 * interval yields infinity, or NaN when the value is unchanged.
	 */
	protected double differentiate(String key, Number currentValue) {
		final Number previousValue = updateValue(key, currentValue);
		if (previousValue == null) return Double.NaN;
		return (currentValue.doubleValue() - previousValue.doubleValue()) * 1000.0 /
				ChronoUnit.MILLIS.between(fPreviousNow, fNow);
	}
}
