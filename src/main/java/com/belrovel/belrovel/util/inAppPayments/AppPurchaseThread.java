package com.belrovel.belrovel.util.inAppPayments;

/**
 * Waits up to 4 seconds for the server's answer to a purchase request.
 * The MQTT listener hands the answer in with setData and then interrupts the wait.
 */
public class AppPurchaseThread extends Thread {

    /**
     * type names the request being waited on; data holds the server's answer, empty until one
     * arrives.
     */
    private volatile String type = "", data = "";

    public AppPurchaseThread(String type, String data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Timeout handling: returns after 4 seconds, or at once when interrupted by an answer.
     */
    public void run() {
        try {
            // The catch only ends the wait early; data set before the interrupt is read afterwards
            // with getData.
            sleep(4000);
        } catch (InterruptedException e) {
        }
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        // The field is volatile, so a value written on the listener's thread is seen by the thread
        // that reads it.
        this.data = data;
    }
}
