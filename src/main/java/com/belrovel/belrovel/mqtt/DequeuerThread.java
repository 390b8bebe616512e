/*
 * Every six seconds, until kill is called, this thread asks its parent service to drain its queued
 * messages.
 */
package com.belrovel.belrovel.mqtt;

/**
 * Thread that de-queues the latest moves from the MQTTListenerService
 */

public class DequeuerThread extends Thread {
    MQTTListenerService parent;
    boolean stopped;


    public DequeuerThread(MQTTListenerService parent) {
        this.parent = parent;
        this.stopped = false;
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                sleep(6000);
                parent.deQueueMessages();
            }
        } catch (InterruptedException ignored) {

        }
    }

    /**
     * Interrupting ends a pending sleep at once, so run exits without draining one more time.
     */
    public void kill() {
        this.stopped = true;
        interrupt();
    }
}
