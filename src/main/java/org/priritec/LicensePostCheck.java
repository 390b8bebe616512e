/*
 * Runs one POST license check through the session registry and reacts to the status just as the
 * GET check does; exceptions are dropped.
 */
package org.priritec;

final class LicensePostCheck implements Runnable {
	private SessionRegistry server;
	
	LicensePostCheck(SessionRegistry server) {
		this.server=server;
	}			
	
	@Override
	public final void run() {
		try {						
			int status=server.sendCheck("POST");
			if (status==403) {
				LicenseManager.terminate();
				DebugSession.shutdown();
			} else if (status==429) {
				Log2.warn("DebugServer", "No license found, the number of pririTec sessions is limited to 3 within 12 hours.");
				DebugSession.shutdown();												
			}						
		} catch (Exception e) {
			// errors are ignored
		}
	}

}
