package com.belrovel.belrovel;

import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.exceptions.ModelException;
import com.belrovel.belrovel.modelComponents.Model;

/**
 * One polling loop per model. It stops once JavascriptInterface.model refers to another model or
 * the activity is destroyed.
 */
public class UpdateThread implements Runnable {
    private Thread t;
    private String threadName;
    private long milliSecondsBetweenUpdates;
    private Model model;
    private int UICounter;

    private MainActivity activity;

    public UpdateThread(String name, long milliSecondsBetweenUpdates, Model model, MainActivity activity){
        threadName = name;

        this.milliSecondsBetweenUpdates = milliSecondsBetweenUpdates;

        this.model = model;
        this.activity = activity;
        UICounter = 1;
    }

    public void run() {
        // Polls every milliSecondsBetweenUpdates while this model is the app's (until a logout or
        // another login) and the activity is not destroyed. While the activity is paused or
        // stopped, no poll is made: messages then wait for its return, as the listener keeps them.
        while (JavascriptInterface.model == model && !activity.isDestroyed()) {
            if (MainActivity.isRunning()) {
                try {
                    // blocking server call
                    model.getUpdateFromServer();

                    // update the UI
                    JavascriptInterface.updateUI();
                } catch (GameException e) {
                    // Handled exceptions do not end the loop; polling resumes after the sleep. Any
                    // other exception ends the thread.
                    JavascriptInterface.handleGameExceptions(e);
                } catch (ModelException e) {
                    JavascriptInterface.handleModelExceptions(e);
                } catch (GameEndedException e) {
                    JavascriptInterface.handleGameEndedExceptions(e);
                }
            }
            try {
                // The sleep also runs while the activity is paused, so the loop checks again once
                // per interval. An interrupt ends the thread.
                Thread.sleep(milliSecondsBetweenUpdates);
            } catch (InterruptedException e) {
                return;
            }
        }
    }


    public void start () {
        // A second call to start does nothing, so at most one thread runs per instance.
        if (t == null) {
            t = new Thread (this, threadName);
            t.start();
        }
    }
}
