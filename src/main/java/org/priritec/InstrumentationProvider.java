package org.priritec;

/**
 * Stand-in for the debugger's script instrumenter, which this build does not have: it instruments
 * nothing. Its settings for instrumenting the page's script files for profiling only drop the cache.
 */
public final class InstrumentationProvider {
	/** @param excludeFiles comma separated file patterns (* wildcards) to leave out; "" for none */
	public void setExcludeFiles(String excludeFiles) {
		// Only the cached binary decisions are dropped; the patterns are not kept.
		InstrumentCache.getInstance().clear();
	}

	/** Instrument every script file from now on. */
	public void instrumentAllFiles() {
		// As with setExcludeFiles, only the cache is cleared.
		InstrumentCache.getInstance().clear();
	}
}
