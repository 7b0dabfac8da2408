package com.htc.vr.sdk.overlay;

import com.htc.vr.sdk.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is class for sending tracker status to VROverlayService.
 * In this class, the id of the tracker and its showTracker/showVirtualWall flag tells
 * VROverlayService whether show tracker object or virtualWall lattice.
 */
public class VROverlayTrackerPolicy {

    private int mTrackerId = -1;
    private boolean mNeedShowTracker = false;
    private boolean mNeedShowVirtualWall = false;

    /**
     * Do string transform for serialization.
     */
    public static String convertArrayListToJson(ArrayList<VROverlayTrackerPolicy> iTrackerPolicies)
            throws JSONException {
        // Produces a JSON array of objects keyed by sTrackerIDName, sShowTrackerName and
        // sShowVWallName. An empty list gives "[]".
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < iTrackerPolicies.size(); i++) {
            VROverlayTrackerPolicy trackerPolicy = iTrackerPolicies.get(i);
            if (trackerPolicy != null) {
                JSONObject obj = new JSONObject();
                obj.put(sTrackerIDName, trackerPolicy.mTrackerId);
                obj.put(sShowTrackerName, trackerPolicy.mNeedShowTracker);
                obj.put(sShowVWallName, trackerPolicy.mNeedShowVirtualWall);
                // Each element keeps its list index, so a null entry in the middle becomes JSON
                // null and a trailing null is dropped.
                jsonArray.put(i, obj);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Do data transform for deserialization
     */
    public static ArrayList<VROverlayTrackerPolicy> parseJsonToArrayList(String iJsonFile)
            throws JSONException {
        // The input must be JSON array text, or JSONException is thrown. An empty array gives an
        // empty list.
        JSONArray jsonArray = new JSONArray(iJsonFile);
        ArrayList<VROverlayTrackerPolicy> trackerPolicies = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject trackerJson = jsonArray.optJSONObject(i);
            if (trackerJson != null) {
                VROverlayTrackerPolicy trackerPolicy = new VROverlayTrackerPolicy();
                // The fallbacks passed, -1 and false, match the field defaults, so a missing key
                // leaves a default-constructed value.
                trackerPolicy.mTrackerId = JsonUtil.getJsonInt(trackerJson, sTrackerIDName, -1);
                trackerPolicy.mNeedShowTracker =
                        JsonUtil.getJsonBoolean(trackerJson, sShowTrackerName, false);
                trackerPolicy.mNeedShowVirtualWall =
                        JsonUtil.getJsonBoolean(trackerJson, sShowVWallName, false);
                trackerPolicies.add(trackerPolicy);
            }
        }
        return trackerPolicies;
    }

    /**
     * Constructor.
     */
    public VROverlayTrackerPolicy() {

    }

    /**
     * Constructor with content input.
     * @param iTrackerId The id of a tracker.
     * @param iNeedShowTracker A flag to tell whether show tracker or not.
     * @param iNeedShowVirtualWall A flag to tell whether show VirtualWall lattice or not.
     */
    public VROverlayTrackerPolicy(int iTrackerId, boolean iNeedShowTracker,
            boolean iNeedShowVirtualWall) {
        this.mTrackerId = iTrackerId;
        this.mNeedShowTracker = iNeedShowTracker;
        this.mNeedShowVirtualWall = iNeedShowVirtualWall;
    }

    /**
     * Returns a copy of this policy.
     */
    @Override
    public VROverlayTrackerPolicy clone() {
        // Built through the constructor, not Object.clone(). Every field is primitive, so this is
        // a full copy.
        return new VROverlayTrackerPolicy(mTrackerId, mNeedShowTracker, mNeedShowVirtualWall);
    }

    public boolean isNeedShowTracker() {
        return mNeedShowTracker;
    }

    public void setNeedShowTracker(boolean iNeedShow) {
        mNeedShowTracker = iNeedShow;
    }

    public boolean isNeedShowVirtualWall() {
        return mNeedShowVirtualWall;
    }

    public void setNeedShowVirtualWall(boolean iNeedShow) {
        mNeedShowVirtualWall = iNeedShow;
    }

    public int getTrackerId() {
        return mTrackerId;
    }

    public void setTrackerId(int iTrackerId) {
        mTrackerId = iTrackerId;
    }


    /**
     * The key string of getting tracker id.
     */
    public static final String sTrackerIDName = "ID";
    /**
     * The key string of getting show tracker.
     */
    public static final String sShowTrackerName = "ShowTracker";
    /**
     * The key string of getting show virtualWall.
     */
    public static final String sShowVWallName = "ShowVWall";

}
