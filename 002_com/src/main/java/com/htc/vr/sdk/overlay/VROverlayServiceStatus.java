package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Parcelable record of an overlay service's package name, class name and start or stop status,
 * rebuilt on the receiving side through CREATOR.
 */
public class VROverlayServiceStatus implements Parcelable {

    private String packageName;
    private String className;
    /**
     * Default until a constructor assigns it; the public constructor replaces it with the given
     * status.
     */
    private Status serviceStatus = Status.VROverlayServiceUnknown;

    public static final Creator<VROverlayServiceStatus> CREATOR =
            new Creator<VROverlayServiceStatus>() {
        @Override
        public VROverlayServiceStatus createFromParcel(Parcel source) {
            return new VROverlayServiceStatus(source);
        }

        @Override
        public VROverlayServiceStatus[] newArray(int size) {
            return new VROverlayServiceStatus[size];
        }
    };

    public enum Status {
        VROverlayServiceStart(0),
        VROverlayServiceStop(1),
        VROverlayServiceUnknown(2);

        private final int status;

        private Status(int statue) {
            status = statue;
        }

        /**
         * Built in the static block from each constant's status value.
         */
        private static Map<Integer, Status> map = new HashMap<>();

        static {
            for (Status vraStatus : Status.values()) {
                map.put(vraStatus.status, vraStatus);
            }
        }

        public int getStatus() {
            return status;
        }

        /**
         * Returns null for values other than 0, 1 and 2.
         */
        public static Status intToEnumType(int err) {
            return map.get(err);
        }
    }

    public VROverlayServiceStatus(final String packageName, final String className,
            final Status status) {
        this.packageName = packageName;
        this.className = className;
        this.serviceStatus = status;
    }

    /**
     * Reads in the same order that writeToParcel writes: package name, class name, then the status
     * int.
     */
    protected VROverlayServiceStatus(Parcel in) {
        packageName = in.readString();
        className = in.readString();
        // The int was written as an ordinal but is read back as a status value; the two match here
        // (0, 1, 2), so a status comes back unchanged.
        serviceStatus = Status.intToEnumType(in.readInt());
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public Status getServiceStatus() {
        return serviceStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeInt(serviceStatus.ordinal());
    }
}
