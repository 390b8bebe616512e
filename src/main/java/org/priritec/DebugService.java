package org.priritec;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The debug service of the process (a singleton): it runs the debug server on the port in the
 * system property priritec.port (default 8888) and schedules the license checks.
 */
public final class DebugService {
	private static final long CHECK_PERIOD_MINUTES = 10;

	private static DebugService instance;

	private final Map<String, String> config = new HashMap<String, String>();
	private final SessionRegistry server;
	private final InstrumentationProvider instrumentationProvider = new InstrumentationProvider();
	private final ScheduledExecutorService scheduler;
	private boolean started = false;

	private DebugService() {
		// the configuration is the system properties priritec.<name>, without the prefix
		Properties properties = System.getProperties();
		for (String name : properties.stringPropertyNames()) {
			if (name.startsWith("priritec.")) {
				// E.g. priritec.port=9000 is stored under the key port.
				config.put(name.substring("priritec.".length()), properties.getProperty(name));
			}
		}
		// The port is read straight from the system property, not from config; a value that is not
		// a number falls back to 8888.
		server = new SessionRegistry(Integer.getInteger("priritec.port", 8888));
		scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "priritec-license-check");
				// A daemon thread, so pending license checks never keep the process alive.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized DebugService getInstance() {
		// The method is synchronized, so concurrent first calls still build a single service.
		if (instance == null) {
			instance = new DebugService();
		}
		return instance;
	}

	/** @return the configuration options */
	public Map<String, String> getConfig() {
		return config;
	}

	public SessionRegistry getDebugServer() {
		return server;
	}

	public InstrumentationProvider getInstrumentationProvider() {
		return instrumentationProvider;
	}

	/**
	 * Starts the debug server on its own thread (HttpServer.start() blocks while the server runs),
	 * reads the license and schedules the periodic license check. Later calls do nothing.
	 */
	public synchronized void start() {
		if (started) return;
		// Set before anything can fail, so a start that throws is not retried by a later call.
		started = true;
		// A failed license read is only logged; the server still starts.
		try {
			LicenseManager.checkLicense("pririTec", "4.5.8");
		} catch (LicenseException e) {
			Log2.warn("DebugServer", e.getMessage());
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				server.start();
			}
		}, "priritec-server");
		thread.setDaemon(true);
		thread.start();
		Log2.info("DebugServer", "debug server on port " + server.port);
		// The first check comes a period after the start, so a limited session can run before it.
		scheduler.scheduleWithFixedDelay(new LicenseGetCheck(server), CHECK_PERIOD_MINUTES, CHECK_PERIOD_MINUTES, TimeUnit.MINUTES);
	}

	/** A limited session started: reports it to the license server once its time is over. */
	void reportSessionStart() {
		server.refresh();
		// The post-check runs once the 2-minute limit has passed, counted from this call.
		scheduler.schedule(new LicensePostCheck(server), DebugSession.getTimeLimit(), TimeUnit.MILLISECONDS);
	}
}
