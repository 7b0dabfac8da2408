/*
 * Maps each input attribute an app requests to a destination key id, for ids 0 to 31. setup fills
 * a 32-entry source table from the request through compare, which moves a key 17 request into slot
 * 9 and drops any key 9 request when both are present. parser then inverts that table and keys
 * each remaining request by its destination id. devCap is only logged. The dump methods log the
 * request, the tables and the result; the table and map dumps run only in debug builds.
 */
package com.htc.vr.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DefaultMapping {
    static final String TAG = "InputDevMapping";
    static final String FMT_MAPPING = "(src, dst) ==> (%2d, %2d)";

    public HashMap<Integer, InputAttribute> setup(DeviceInformation devCap, InputAttribute[] request) {
        InputAttribute[] requestCopy = request.clone();
        Log.i(TAG, "InputDevice devCap:" + devCap);
        Log.i(TAG, "request count: " + request.length);

        // srcKeyTable: index is key Id of Interactions, value is supported key id
        int[] srcKeyTable = new int[32];
        // With an empty request, parser gets an untouched table and returns an empty map.
        if (requestCopy.length == 0) {
            Log.i(TAG, "app dose not request input devcie");
            return parser(request, srcKeyTable);
        }

        dump(request);

        // fill srcKeyTable from the request
        InputAttribute[] needService = compare(request, srcKeyTable);

        // generate map of src key to dst key.
        return parser(needService, srcKeyTable);
    }

    // Fill the requested keys (appCaps) into capTable. A trigger request is mapped to
    // the bumper slot; if both bumper and trigger are requested, the bumper request is dropped.
    static InputAttribute[] compare(InputAttribute[] appCaps, int[] capTable) {
        // Each id indexes the 32-entry table directly, so an id of 32 or more throws
        // ArrayIndexOutOfBoundsException, and id 0 stores 0 and so looks the same as an unset
        // slot.
        for(InputAttribute attrib: appCaps) {
            capTable[attrib.getId()] = attrib.getId();
        }

        // Example: ids {9, 17, 5} give table[9]=9, table[17]=17 and table[5]=5; this branch sets
        // table[9]=17, clears table[17], and returns {17, 5}.
        if (capTable[9] != 0 && capTable[17] != 0) {
            capTable[9] = 17;
            capTable[17] = 0; // clear trigger
            Log.i(TAG, "ignore bumper request.");

            List<InputAttribute> myList = new ArrayList<InputAttribute>();
            for (InputAttribute i : appCaps) {
                if (i.getId() != 9) {
                    myList.add(i);
                }
            }
            appCaps = myList.toArray(new InputAttribute[myList.size()]);
        } else if (capTable[17] != 0) {
            capTable[9] = 17;
            capTable[17] = 0; // clear trigger
        }

        return appCaps;
    }

    static HashMap<Integer, InputAttribute> parser(InputAttribute[] appRequest, int[] srcKeyTable) {
        dump("srcKeyTable", srcKeyTable);

        // dstKeyTable: inverse of srcKeyTable; for each non-zero srcKeyTable[i],
        // dstKeyTable[srcKeyTable[i]] == i.
        int[] dstKeyTable = new int[srcKeyTable.length];
        // Index 0 is skipped and zero entries mean unset; with table[9]=17 this sets
        // dstKeyTable[17]=9, and table[5]=5 sets dstKeyTable[5]=5.
        for(int i=1; i<srcKeyTable.length; ++i) {
            if (srcKeyTable[i] != 0)
                dstKeyTable[srcKeyTable[i]] = i;
        }
        dump("dstKeyTable", dstKeyTable);

        HashMap<Integer, InputAttribute> inputMap = new HashMap<Integer, InputAttribute>();
        StringBuilder sb = null;
        for(InputAttribute a: appRequest) {
            // A request whose id has no inverse entry is stored under key 0 and listed in the
            // warning below.
            inputMap.put(dstKeyTable[a.getId()], a);

            if (dstKeyTable[a.getId()] == 0) {
                if (sb == null) {
                    sb = new StringBuilder();
                    sb.append(a.getId());
                } else {
                    sb.append(" " + a.getId());
                }
                sb.append(" ");
            }
        }

        if (sb != null) {
            Log.i(TAG, "Warning: " + sb + " is not found");
        }

        dump(inputMap);
        return inputMap;
    }

    static StringBuilder convert(InputAttribute[] objs) {
        StringBuilder sb = new StringBuilder();
        for(InputAttribute obj: objs) {
            // Each attribute adds " (id, capability, axisType)" using Locale.US, so the digits
            // format the same under any default locale.
            sb.append(" " + String.format(Locale.US, "(%d, %d, %d)", obj.getId(), obj.getCapability(), obj.getAxisType()));
        }
        return sb;
    }

    static void dump(InputAttribute[] objs) {
        StringBuilder dstRow = new StringBuilder();
        StringBuilder capRow = new StringBuilder();
        for(int i = 0; i < objs.length; i++) {
            InputAttribute obj = objs[i];
            // Null elements are skipped; the header is logged at info level while the rows are
            // logged at debug level.
            if (obj != null) {
                dstRow.append(String.format("%2d ", obj.getId()));
                capRow.append(String.format("%2d ", obj.getCapability()));
            }
        }
        Log.i(TAG, "******************** REQUEST ********************");
        Log.d(TAG, "dst\t" + dstRow);
        Log.d(TAG, "cap\t" + capRow);
    }

    static void dump(int src, int dst) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, String.format(FMT_MAPPING, src, dst));
        }
    }

    static void dump(String name, int[] objs) {
        if (BuildConfig.DEBUG) {
            StringBuilder dstRow = new StringBuilder();
            StringBuilder srcRow = new StringBuilder();
            for(int i = 0; i < objs.length; i++) {
                // The top row is the index and the bottom row the stored value, so for srcKeyTable
                // the value under index 9 is the request id sent to key 9.
                dstRow.append(String.format("%2d ", i));
                srcRow.append(String.format("%2d ", objs[i]));
            }
            Log.d(TAG, "******************** " + name + " ********************");
            Log.d(TAG, "dst\t" + dstRow);
            Log.d(TAG, "src\t" + srcRow);
        }
    }

    static void dump(HashMap<Integer, InputAttribute> objs) {
        if (BuildConfig.DEBUG) {
            StringBuilder idRow = new StringBuilder();
            StringBuilder attrRow = new StringBuilder();
            for(Map.Entry<Integer, InputAttribute> entry: objs.entrySet()) {
                idRow.append(String.format("%2d ", entry.getKey()));
                attrRow.append(String.format("%2d ", entry.getValue().getId()));
            }
            Log.d(TAG, "******************** input map ********************");
            Log.d(TAG, "  id\t" + idRow);
            Log.d(TAG, " attr\t" + attrRow);
        }
    }
}
