/*
 * Android service that owns the process-wide MQTT client. Its constructor registers itself in
 * StaticVariables, creates the listener, and builds an asynchronous client that reconnects after a
 * fixed 6000 ms and allows up to 30 in-flight messages. If building throws a RuntimeException, the
 * service and listener references are cleared, so MQTTRegistrationIntentService skips connecting.
 * client and connected are static and shared across the package.
 */
package com.belrovel.belrovel.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belrovel.belrovel.StaticVariables;

import java.util.logging.Logger;

import net.sf.xenqtt.client.AsyncMqttClient;
import net.sf.xenqtt.client.MqttClient;
import net.sf.xenqtt.client.MqttClientConfig;

/**
 * The service that handles MQTT
 */
public class MQTTService extends Service
{
    private static final Logger log = Logger.getLogger(MQTTService.class.getName());
    static MqttClient client;
    private static MQTTListenerService listener;

    // true if connected to the broker
    static boolean connected = false;

    public MQTTService()
    {
        StaticVariables.myMQTTService = this;
        listener = new MQTTListenerService(this);
        try
        {
            MqttClientConfig config = new MqttClientConfig();
            config.setReconnectionStrategy(new MyReconnectionStrategy(6000));
            config.setMaxInFlightMessages(30);
            // The broker; the system property belrovel.broker points it at another host.
            client = new AsyncMqttClient(System.getProperty("belrovel.broker", "tcp://broker.example:1883"), listener, 5, config);
        }
        catch (RuntimeException e)
        {
            StaticVariables.myMQTTService = null;
            listener = null;
        }
    }

    public static boolean isConnected()
    {
        return connected;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Forwards to the listener so its notification state is reset.
     */
    public void onRestart()
    {
        listener.onRestart();
    }

    @Override
    public void onDestroy()
    {
        // Closes the client only if it is still open.
        if (!client.isClosed())
        {
            client.close();
        }
    }
}
