package com.htc.vr.core;

import java.util.HashMap;
import java.util.Map;

/**
 * An input device as the native core reports it (OnReceiveCoreEvent builds it): its id, its type
 * (role: 2 right, 3 left) and three bit masks over the input ids, one bit an input, for the
 * inputs that press, that sense touch and that give an analog value. axisType maps an input id
 * to the kind of its axis; it starts empty and callers fill it.
 */
public class DeviceInformation {
    private final int id;
    private final int type;
    private final int button;
    private final int touch;
    private final int analog;
    private final HashMap<Integer, Integer> axisType = new HashMap<Integer, Integer>();

    public DeviceInformation(int id, int role, int button, int touch, int analog) {
        this.id = id;
        this.type = role;
        this.button = button;
        this.touch = touch;
        this.analog = analog;
    }

    public DeviceInformation(DeviceInformation other) {
        this(other.id, other.type, other.button, other.touch, other.analog);
        axisType.putAll(other.axisType);
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getAnalog() {
        return analog;
    }

    public Map<Integer, Integer> getAxisType() {
        return axisType;
    }

    /**
     * The kinds input key supports, as bits: 1 press, 2 touch, 4 analog.
     */
    public int getCapability(int key) {
        int capability = 0;
        if (Utils.getValueBoolean(button, key)) capability |= 1;
        if (Utils.getValueBoolean(touch, key)) capability |= 2;
        if (Utils.getValueBoolean(analog, key)) capability |= 4;
        return capability;
    }

    @Override
    public String toString() {
        return "DeviceInformation(id=" + id + ", type=" + type
                + ", button=" + Utils.getBitmaskString(button)
                + ", touch=" + Utils.getBitmaskString(touch)
                + ", analog=" + Utils.getBitmaskString(analog)
                + ", axisType=" + axisType + ")";
    }
}
