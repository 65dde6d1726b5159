/*
 * Common contract for named numeric statistics read by collectors and processors.
 */
package com.draritra.commons.stats;

public interface Measure {
	String getName();
	Number getValue();
}
