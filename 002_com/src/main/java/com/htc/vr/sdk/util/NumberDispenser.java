package com.htc.vr.sdk.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * NumberDispenser hands out serial numbers and keeps tasks in serial order.
 */
public class NumberDispenser {
    private final Object lock = new Object();
    /**
     * Returned when the queue is empty. Handed-out serial numbers start at 1.
     */
    public static int InvalidNumber;
    private static int MaximumNumberOfTimes = 10;
    private static String TAG = "NumberDispenser";

    private Queue<Integer> mNumTaskQueue; // Current task queue
    private Queue<Integer> mExpiredList; // Expired Task
    private int mCurrentTaskNumber; // Current task number
    private int mSEQUENCE_NUMBER; // Last handed out Serial Number
    private int mCount; // How many times the current Serial Number is accessed.

    public NumberDispenser() {
        mNumTaskQueue = new LinkedList<Integer>();
        mExpiredList = new LinkedList<Integer>();
        mSEQUENCE_NUMBER = mCurrentTaskNumber = 0;
        mCount = 0;
    }

    /**
     * Call when application exit.
     */
    public void release() {
        synchronized (lock) {
            mNumTaskQueue.clear();
            mExpiredList.clear();
            mCount = 0;
        }
    }

    /**
     * Is task queue empty.
     * 
     * @return True only and only if task queue empty.
     */
    public boolean isEmptyTaskNumber() {
        return mNumTaskQueue.isEmpty();
    }

    /**
     * Is task expired. The front task is expired when it has been peeked more
     * than the queue size times {@link #MaximumNumberOfTimes}; it is then
     * removed by {@link #peekTaskNumber}.
     * 
     * @return True if the access count exceeds the queue size times
     *         {@link #MaximumNumberOfTimes}.
     */
    public boolean isExpiredTaskNumber() {
        // For example, with 3 queued tasks the limit is 30, so the head expires on its 31st peek.
        final int limit = getCountInQueue() * MaximumNumberOfTimes;
        return mCount > limit;
    }

    /**
     * Get how many thread in queue.
     * 
     * @return How many thread in queue.
     */
    public int getCountInQueue() {
        return mNumTaskQueue.size();
    }

    /**
     * Retrieves but does not remove, the head of the task container, or returns
     * {@link #InvalidNumber} if this task container is empty.
     * 
     * @return it will return the Serial Number or {@link #InvalidNumber} if this
     *         Container is empty.
     */
    private Integer peekTaskNumber() {
        // An expired head moves to the expired list, so its waiter can detect the skip, and the
        // next task becomes head. The whole check runs under the lock, so two waiters cannot
        // both expire a head.
        synchronized (lock) {
            if (isEmptyTaskNumber()) return InvalidNumber;
            if (isExpiredTaskNumber()) {
                final Integer n = mNumTaskQueue.peek();
                pushExpiredItem(n);
                removeTaskNumber(n);
                if (isEmptyTaskNumber()) return InvalidNumber;
            }
            // Counts peeks of the current head. removeTaskNumber resets it.
            ++mCount;
            final Integer n = mNumTaskQueue.peek();
            if (n == null) return InvalidNumber;
            mCurrentTaskNumber = n;
            return n;
        }
    }

    /**
     * Remove task Serial Number from queue and reset the access count.
     */
    public void removeTaskNumber(Integer serialNum) {
        synchronized (lock) {
            mNumTaskQueue.remove(serialNum);
            mCount = 0;
        }
    }

    /**
     * Get current Serial Number.
     */
    public int getCurrentSerialNumber() {
        return mSEQUENCE_NUMBER;
    }

    /**
     * Get Thread's Serial Number. Add next task to task container.
     */
    public int getNextSerialNumber() {
        synchronized (lock) {
            // Wraps from Integer.MAX_VALUE back to 1, so 0 and negative numbers are never handed
            // out.
            mSEQUENCE_NUMBER = (mSEQUENCE_NUMBER >= Integer.MAX_VALUE) ? 1 : mSEQUENCE_NUMBER + 1;
            // Queue order is hand-out order, so tasks proceed in the order they took their
            // numbers.
            mNumTaskQueue.add(mSEQUENCE_NUMBER);
            return mSEQUENCE_NUMBER;
        }
    }

    private void pushExpiredItem(final int sn) {
        synchronized (lock) {
            mExpiredList.add(sn);
        }
    }

    private boolean checkExpiredNum(int sn) {
        // Each expired number is reported once, because it is removed on first detection.
        synchronized (lock) {
            if (mExpiredList.contains(sn)) {
                // The declared type is Queue, so this is remove(Object) with sn boxed. It removes
                // the value, not an index.
                mExpiredList.remove(sn);
                return true;
            }
        }
        return false;
    }

    /**
     * Wait for serial number.
     * 
     * @param sn thread's serial number.
     * @return thread is expired ?
     */
    public boolean waitForSerialNumber(int sn) {
        int currentSN;
        // Spins with yield until this number reaches the head or is found expired. It also returns
        // false if the queue empties first.
        while (!isEmptyTaskNumber()) {
            currentSN = peekTaskNumber();
            if (sn == currentSN) {
                // Removing our own number resets the peek count and lets the next waiter proceed.
                removeTaskNumber(currentSN);
                break;
            } else if (checkExpiredNum(sn)) {
                Log.e(TAG, "Error: The SerialNumber(" + sn + ") is expired. thread suspend.");
                // True tells the caller its turn was skipped.
                return true;
            }
            Thread.yield();
        }
        return false;
    }
}
