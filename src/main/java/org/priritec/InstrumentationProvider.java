package org.priritec;

/**
 * Settings for instrumenting the page's script files for profiling: which files are left out,
 * and whether all files are instrumented. Changing them drops the cache; nothing in this package
 * instruments files yet.
 */
public final class InstrumentationProvider {
	private volatile String excludeFiles = "*.min.js";
	private volatile boolean instrumentAll = false;

	/** @param excludeFiles comma separated file patterns (* wildcards) to leave out; "" for none */
	public void setExcludeFiles(String excludeFiles) {
		this.excludeFiles = excludeFiles != null ? excludeFiles : "";
		InstrumentCache.getInstance().clear();
	}

	/** Instrument every script file from now on. */
	public void instrumentAllFiles() {
		instrumentAll = true;
		InstrumentCache.getInstance().clear();
	}
}
