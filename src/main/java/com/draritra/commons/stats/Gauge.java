/*
 * Reports a value under the name subject:dimension, reading it from a supplier on every getValue
 * call rather than storing it. register builds the subject from the object's simple class name and
 * attaches the gauge to that object in StatsCollector's weak map, which drops it once the object
 * is no longer referenced elsewhere.
 */
package com.draritra.commons.stats;

import java.util.function.Supplier;

/**
 * A statistic that records an arbitrary value for something, such as an average duration.
 */
public class Gauge implements Measure {
	private final String fSubject;
	private final String fDimension;
	private final Supplier<? extends Number> fValueSupplier;

	public static Gauge register(final Object object, String name, String dimension,
			Supplier<? extends Number> valueSupplier) {
		final Gauge gauge = new Gauge(object.getClass().getSimpleName() + "#" + name, dimension,
				valueSupplier);
		return StatsCollector.getInstance().registerGauge(object, gauge);
	}

	/**
	 * Wraps a fixed value in a supplier that always returns it.
	 */
	public Gauge(String subject, String dimension, Number value) {
		this(subject, dimension, () -> value);
	}

	public Gauge(String subject, String dimension, Supplier<? extends Number> valueSupplier) {
		assert subject != null && !subject.isEmpty();
		assert dimension != null && !dimension.isEmpty();
		fSubject = subject;
		fDimension = dimension;
		fValueSupplier = valueSupplier;
	}

	@Override
	public String getName() {
		return fSubject + ":" + fDimension;
	}

	public String getSubject() {
		return fSubject;
	}

	public String getDimension() {
		return fDimension;
	}

	@Override
	public Number getValue() {
		return fValueSupplier.get();
	}
}
