package org.priritec;

/**
 * Settings for instrumenting the page's script files for profiling. Nothing in this build
 * instruments files, so changing them only drops the cache.
 */
public final class InstrumentationProvider {
	/** @param excludeFiles comma separated file patterns (* wildcards) to leave out; "" for none */
	public void setExcludeFiles(String excludeFiles) {
		InstrumentCache.getInstance().clear();
	}

	/** Instrument every script file from now on. */
	public void instrumentAllFiles() {
		InstrumentCache.getInstance().clear();
	}
}
