/*
 * Anything that can be started by a single call.
 */
package org.priritec;

public interface Startable {
    void start();
}
