package com.htc.vr.sdk.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Instances of this class manager {@link NumberDispenser}.
 */
public class NumberDispenserManager {
    private final Object lock = new Object();
    private Map<Integer, NumberDispenser> mNumTaskMap;

    private static String TAG = "NumberDispenserManager";
    /**
     * One executor is shared by all managers. Its single thread runs commands one at a time in
     * submission order.
     */
    private static Executor mExecutor = null;

    public NumberDispenserManager() {
        mNumTaskMap = new HashMap<Integer, NumberDispenser>();
    }

    /**
     * Gets an {@link Executor} instance.
     * 
     * @return single thread Executor instance.
     */
    public static synchronized Executor getExecutorInstance() {
        // Created on first use. release() does not shut it down.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    /**
     * Executes a runnable command through Executor
     * 
     * @param r a Runnable command to be run.
     */
    public static void executeRunable(final Runnable r) {
        getExecutorInstance().execute(r);
    }

    /**
     * Call when application exit.
     */
    public void release() {
        synchronized (lock) {
            // Each dispenser is released before the map is dropped, so callers still holding one
            // see empty queues.
            for (final Map.Entry<Integer, NumberDispenser> entry : mNumTaskMap.entrySet()) {
                entry.getValue().release();
            }
            mNumTaskMap.clear();
        }
    }

    /**
     * get how many thread in queue.
     * 
     * @return The total count of {@link NumberDispenser}'s task in queue.
     */
    public int getTotalCountInQueue() {
        int total = 0;
        synchronized (lock) {
            if (mNumTaskMap.isEmpty()) return 0;
            for (final Map.Entry<Integer, NumberDispenser> entry : mNumTaskMap.entrySet()) {
                total += entry.getValue().getCountInQueue();
            }
        }
        return total;
    }

    /**
     * Builds a new {@link NumberDispenser} with appointed id.
     * 
     * @param id the id of the NumberDispenser.
     * @return new {@link NumberDispenser} with appointed id.
     */
    public NumberDispenser newNumberDispenser(int id) {
        NumberDispenser dispenser = new NumberDispenser();
        synchronized (lock) {
            // put replaces any dispenser with the same id. The old one's queued numbers are then
            // unreachable through this manager.
            mNumTaskMap.put(id, dispenser);
        }
        return dispenser;
    }

    /**
     * Get next Serial number by id.
     * 
     * @param id the id of the NumberDispenser need to find and query.
     * @return The next serial number of the NumberDispenser
     */
    public int getNextSerialNumber(int id) {
        // An unknown id creates a fresh dispenser, so its first number is 1.
        return findNumberDispenser(id).getNextSerialNumber();
    }

    /**
     * Wait for serial number.
     * 
     * @param id the id of the NumberDispenser need to find and query.
     * @param sn the thread's serial number
     * @return return has error. True for thread is expired. False for thread is normal.
     */
    public boolean waitForSerialNumber(int id, int sn) {
        // Waiting on an unknown id creates an empty dispenser and returns false at once.
        return findNumberDispenser(id).waitForSerialNumber(sn);
    }

    /**
     * Pop task serial number
     * 
     * @param id the id of the NumberDispenser need to find and query.
     * @param serialNum the serial number of the task you want to pop.
     */
    public void popTaskNumber(int id, int serialNum) {
        // Removing a number that is not queued only resets the dispenser's peek count.
        findNumberDispenser(id).removeTaskNumber(serialNum);
    }

    /**
     * Find {@link NumberDispenser} by id.
     * 
     * @param id the id of the NumberDispenser need to find and query.
     * @return If found by id, NumberDispenser. Otherwise a new NumberDispenser
     *         is built and returned.
     */
    public NumberDispenser findNumberDispenser(int id) {
        synchronized (lock) {
            if (mNumTaskMap.containsKey(id)) {
                for (final Map.Entry<Integer, NumberDispenser> entry : mNumTaskMap.entrySet()) {
                    // The Integer key is unboxed, so this compares values, not references.
                    if (entry.getKey() == id) return entry.getValue();
                }
            } else {
                return newNumberDispenser(id);
            }
            return null;
        }
    }
}
