/*
 * Gives the device a persistent MQTT client id, connects the shared client with it, and provides
 * static hooks that subscribe once the broker answers. onHandleIntent loads or creates a random
 * long in the private file regID.bin, prefixes it with "m-", and connects on a separate thread
 * that it joins. subscribeToTopics blocks on a one-shot latch until beginCountdown runs, then
 * reads the code stored by setConnectReturnCode. Only ACCEPTED leads to subscribing to "Global"
 * and to the device's own id. Since the latch is static and counts down once, later calls return
 * at once using the last stored code.
 */
package com.belrovel.belrovel.mqtt;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrovel.belrovel.StaticVariables;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.sf.xenqtt.client.Subscription;
import net.sf.xenqtt.message.ConnectReturnCode;
import net.sf.xenqtt.message.QoS;

public class MQTTRegistrationIntentService extends IntentService
{
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = { "Global" };
    /**
     * Raw number without the "m-" prefix, filled by loadRegID or by a fresh random value.
     */
    private static long regID;
    /**
     * Count of one: it opens once per process and stays open.
     */
    private static final CountDownLatch connectLatch = new CountDownLatch(1);
    private static final AtomicReference<ConnectReturnCode> connectReturnCode = new AtomicReference<>();

    public MQTTRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        final MQTTService service = StaticVariables.myMQTTService;
        // Nothing happens when MQTTService has not been constructed or its client could not be
        // built.
        if (service != null && MQTTService.client != null)
        {
            Thread generateID = new Thread()
            {
                @Override
                public void run()
                {
                    String regID = generateRegID();
                    // Set before connecting: the subscription to it can run as soon as the broker accepts.
                    StaticVariables.setRegID(regID);
                    MQTTService.client.connect(regID, false);
                }
            };
            generateID.start();
            try
            {
                // Joining makes onHandleIntent wait until connect returns, so the static regID is
                // set before it is read below.
                generateID.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // Writes the id again from the static field in the same form; regID 42 gives "m-42".
            StaticVariables.setRegID("m-" + regID);
        }
    }

    /**
     * A saved value is reused, so the id survives restarts; a new SecureRandom long may be
     * negative, e.g. -7 gives "m--7".
     */
    private String generateRegID()
    {
        String s;
        if (loadRegID())
        {
            s = "m-" + regID;
        }
        else
        {
            SecureRandom random = new SecureRandom();
            regID = random.nextLong();
            saveRegID(regID);
            s = "m-" + regID;
        }
        return s;
    }

    /**
     * Reads one 8-byte big-endian long. It returns true only if the read succeeds; on a missing
     * file or read error regID stays unchanged and false is returned.
     */
    private boolean loadRegID()
    {
        boolean success = false;
        String loadPath = "regID.bin";
        FileInputStream fis = null;
        try
        {
            fis = openFileInput(loadPath);
            DataInputStream in = new DataInputStream(new BufferedInputStream(fis));
            regID = in.readLong();
            in.close();
            fis.close();
            success = true;
        }
        catch (FileNotFoundException e)
        {
            System.err.println("Could not find file");
        }
        catch (IOException e)
        {
            System.err.println("Error loading latestid");
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            System.err.println("JSI is probably not started up yet :(");
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    System.err.println("Error closing latestid");
                }
            }
        }
        return success;
    }

    /**
     * MODE_PRIVATE replaces any earlier file. An IOException is rethrown unchecked, ending id
     * generation, while a NullPointerException is only logged.
     */
    private void saveRegID(long registrationID)
    {
        String savePath = "regID.bin";
        FileOutputStream fos = null;
        try
        {
            fos = openFileOutput(savePath, Context.MODE_PRIVATE);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos));
            out.writeLong(registrationID);
            out.close();
            fos.close();
        }
        catch (NullPointerException e)
        {
            System.err.println("There was an error saving latestID. Probably because " +
                    "MainActivity was not initialised properly.");
        }
        catch (IOException e)
        {
            System.err.println("Error saving latestID or username");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    System.err.println("Error closing latestID");
                }
            }
        }
    }

    /**
     * Waits with no timeout. If interrupted it goes on to read the code, and a null code leads to
     * no subscription.
     */
    static void subscribeToTopics()
    {
        try
        {
            connectLatch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        ConnectReturnCode returnCode = connectReturnCode.get();
        if (returnCode != null)
        {
            if (returnCode == ConnectReturnCode.ACCEPTED)
            {
                List<Subscription> subscriptions = new ArrayList<>();
                for (String string : TOPICS)
                {
                    Log.i(TAG, "Subscribing to : " + string);
                    subscriptions.add(new Subscription(string, QoS.AT_LEAST_ONCE));
                }
                // Subscribing to its own id lets messages published to this device's id topic
                // reach it.
                subscriptions.add(new Subscription(StaticVariables.regID, QoS.AT_LEAST_ONCE));
                Log.i(TAG, "Subscribing to : " + StaticVariables.regID);
                MQTTService.client.subscribe(subscriptions);
            }
        }
    }

    /**
     * Disconnects the shared client without unsubscribing first.
     */
    public static void unSubscribeTopics()
    {
        MQTTService.client.disconnect();
    }

    static void beginCountdown()
    {
        connectLatch.countDown();
    }

    static void setConnectReturnCode(ConnectReturnCode code)
    {
        connectReturnCode.set(code);
    }
}
