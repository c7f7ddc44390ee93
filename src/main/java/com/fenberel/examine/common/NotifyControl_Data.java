/*
 * Serializable holder for a device, sensor, RS485 type and channel, where a non-empty channel
 * marks the entry as RS485.
 */
package com.fenberel.examine.common;

import java.io.Serializable;

public class NotifyControl_Data implements Serializable {
    public String device="";
    public String sensor="";
    public String rs485type="";
    public String channel="";
    public boolean isRs485=false;

    public NotifyControl_Data(String device, String sensor, String rs485type, String channel) {
        this.device = device;
        this.sensor = sensor;
        this.rs485type = rs485type;
        this.channel = channel;
        // A null channel throws NullPointerException here, and null arguments replace the ""
        // defaults.
        if(this.channel.equals("")){
            this.isRs485=false;
        }else {
            this.isRs485=true;
        }
    }
}
