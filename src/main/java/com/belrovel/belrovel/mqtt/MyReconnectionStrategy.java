package com.belrovel.belrovel.mqtt;

import net.xenqtt.XenqttUtil;
import net.xenqtt.client.MqttClient;
import net.xenqtt.client.ReconnectionStrategy;

public class MyReconnectionStrategy implements ReconnectionStrategy
{

    private final long reconnectDelayMillis;

    public MyReconnectionStrategy(long reconnectDelayMillis)
    {

        this.reconnectDelayMillis =
                XenqttUtil.validateGreaterThan("reconnectDelayMillis", reconnectDelayMillis, 0L);
    }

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
