package com.draritra.commons.stats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class StatsCollector {
	private final Map<String, Measure> fStatistics = new ConcurrentHashMap<>();
	private final WeakHashMap<Object, Collection<Gauge>> fGauges = new WeakHashMap<>();

	private static StatsCollector fInstance;

	public static StatsCollector getInstance() {
		if (fInstance == null) {
			synchronized (StatsCollector.class) {
				if (fInstance == null) {
					fInstance = new StatsCollector();
				}
			}
		}
		return fInstance;
	}

	CodeWatch getCodeWatch(String name) {
		// If the name already belongs to a plain Counter, this cast throws ClassCastException.
		return (CodeWatch)fStatistics.computeIfAbsent(name, __ -> new CodeWatch(name));
	}

	Counter getCounter(String name) {
		return (Counter)fStatistics.computeIfAbsent(name, __ -> new Counter(name));
	}


	/**
	 * WeakHashMap is not thread-safe, so every access goes through the fGauges lock.
	 */
	Gauge registerGauge(final Object object, final Gauge gauge) {
		// We use a weak hash map so there is nothing to cleanup later. If the object is no
		// longer in use, it won't be referenced, and the weak hash map removes the reference
		// to the gauges.
		synchronized (fGauges) {
			fGauges.computeIfAbsent(object, this::newGaugeCollection).add(gauge);
		}
		return gauge;
	}

	private Collection<Gauge> newGaugeCollection(Object object) {
		// Gauge does not override equals, so registering the same gauge instance twice keeps it
		// once.
		return new HashSet<>();
	}

	public Collection<Measure> getStats() {
		// The capacity counts objects rather than gauges, so it is only an estimate.
		final Collection<Measure> stats;
		synchronized (fGauges) {
			stats = new ArrayList<>(fStatistics.size() + fGauges.size());
			stats.addAll(fStatistics.values());
			for (Collection<Gauge> gauges : fGauges.values()) {
				stats.addAll(gauges);
			}
		}
		// The collection is a snapshot, but the measures in it are live and keep changing.
		return Collections.unmodifiableCollection(stats);
	}
}
