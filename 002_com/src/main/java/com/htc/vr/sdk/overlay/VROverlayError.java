package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Return value (error code) of interface in VROverlay
 */

public enum VROverlayError implements Parcelable {
    /**
     * Success
     */
    None(0),
    /**
     * @hide
     */
    UnknownOverlay(10),
    /**
     * @hide
     */
    OverlayUnavailable(11),

    /**
     * update values fail(v2p).
     */
    InvalidParameter(20),

    /**
     * Request failed
     */
    RequestFailed(23),

    /**
     * Notify the client that Overlay Client may be released anytime by OS
     */
    OnLowMemory(28),

    /**
     * @hide
     */
    ServerBusy(29),

    /**
     * @hide
     */
    DeadObjectException(30),

    /**
     * @hide
     */
    RemoteException(31),

    /**
     * If interface is called by a not foreground activity, then it will return a InvalidView.
     */
    InvalidView(32),
    ;

    private final int error;

    private VROverlayError(int e) {
        error = e;
    }

    private static Map<Integer, VROverlayError> map = new HashMap<>();

    static {
        for (VROverlayError overlayError : VROverlayError.values()) {
            map.put(overlayError.error, overlayError);
        }
    }

    public int getValue() {
        return error;
    }

    /**
     * @hide
     */
    public boolean hasErrors() {
        // True for every constant except None.
        return error != None.getValue();
    }

    public static final Creator<VROverlayError> CREATOR = new Creator<VROverlayError>() {
        @Override
        public VROverlayError createFromParcel(Parcel source) {
            // Reads an ordinal, so constant order is the wire format. For example, InvalidView has
            // value 32 but ordinal 9.
            return VROverlayError.values()[source.readInt()];
        }

        @Override
        public VROverlayError[] newArray(int size) {
            return new VROverlayError[size];
        }
    };

    /**
     * @hide
     */
    public static VROverlayError intToEnumType(int err) {
        // Looks up by error value, not ordinal; an unknown value returns null.
        return map.get(err);
    }

    /**
     * @hide
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @hide
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal rather than getValue(); the two differ for most constants.
        dest.writeInt(ordinal());
    }


}
