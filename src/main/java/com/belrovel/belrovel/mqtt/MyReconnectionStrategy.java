/*
 * Reconnection strategy that waits the same fixed delay after every lost connection, with no limit
 * on attempts and no backoff. The constructor rejects a delay of zero or less through
 * validateGreaterThan, and clone returns a new instance with the same delay.
 */
package com.belrovel.belrovel.mqtt;

import net.sf.xenqtt.XenqttUtil;
import net.sf.xenqtt.client.MqttClient;
import net.sf.xenqtt.client.ReconnectionStrategy;

public class MyReconnectionStrategy implements ReconnectionStrategy
{

    private final long reconnectDelayMillis;

    public MyReconnectionStrategy(long reconnectDelayMillis)
    {

        this.reconnectDelayMillis =
                XenqttUtil.validateGreaterThan("reconnectDelayMillis", reconnectDelayMillis, 0L);
    }

    /**
     * The same delay in milliseconds is returned whatever the client or cause.
     */
    @Override
    public long connectionLost(MqttClient client, Throwable cause)
    {
        return reconnectDelayMillis;
    }

    @Override
    public void connectionEstablished()
    {

    }

    @Override
    public ReconnectionStrategy clone()
    {
        return new MyReconnectionStrategy(reconnectDelayMillis);
    }
}
