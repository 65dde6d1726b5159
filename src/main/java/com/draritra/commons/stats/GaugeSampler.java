/*
 * Declares a sampling step and a flush that returns gauges.
 */
package com.draritra.commons.stats;

import java.util.Collection;

public interface GaugeSampler {
	void sample();

	Collection<Gauge> flushSamples();
}
