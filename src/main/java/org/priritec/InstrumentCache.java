package org.priritec;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of what is known about the files the page loads; for now whether each is binary, decided
 * by its file extension.
 */
public final class InstrumentCache {
	private static final InstrumentCache instance = new InstrumentCache();

	private static final String[] TEXT_EXTENSIONS = { "html", "htm", "xhtml", "js", "mjs", "css", "json",
		"map", "txt", "xml", "svg", "csv", "md" };

	/**
	 * Keyed by the full URI text, so the same file under another query string is looked up and
	 * stored again.
	 */
	private final Map<String, Boolean> binary = new ConcurrentHashMap<String, Boolean>();

	private InstrumentCache() {
	}

	public static InstrumentCache getInstance() {
		return instance;
	}

	public void clear() {
		binary.clear();
	}

	/** @return whether the content at the URI is binary, i.e. not a known text type */
	public boolean isBinary(URI uri) {
		String key = uri.toString();
		Boolean known = binary.get(key);
		if (known == null) {
			// Opaque URIs such as data: have no path, so their scheme-specific part is used.
			String path = uri.getPath() != null ? uri.getPath() : (uri.getSchemeSpecificPart() != null ? uri.getSchemeSpecificPart() : "");
			// Text after the last dot, lower-cased: "/app/Main.JS" gives "js"; with no dot the
			// whole path is compared and counts as binary.
			String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT);
			known = Boolean.TRUE;
			for (String text : TEXT_EXTENSIONS) {
				if (text.equals(ext)) known = Boolean.FALSE;
			}
			binary.put(key, known);
		}
		return known;
	}
}
