/*
 * Dwell timer for gaze input. startTimer runs a task every 20 ms on a daemon Timer, starting at
 * once, and each run reports the current percentage to the in-progress listener and then adds one.
 * When a run sees 100, it fires the trigger listener and calls stopTimer, which cancels the timer,
 * resets the count to 0 and reports 0. Runs at 0, 20, ..., 2000 ms report 0 through 100, so the
 * trigger comes about 2 s after start. Listeners are called on the timer thread.
 */
package com.htc.vr.sdk.overlay;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class VRGaze {
    private final static String TAG = "VRGaze";

    //2s trigger a ButtonUnpressed event that user can interact in gaze way.
    private final int mGazeTriggerMs = 2000;
    private final int mGazeTriggerPercentageMax = 100;
    private int mSleepPeriod = 20; /*timer period is 20 ms*/
    private Timer mGazeTriggerTimer;
    private int mGazeTriggerPercentage = 0;
    public OnTriggerListener mOnTriggerListener;
    public InProgressListener mInProgressListener;

    VRGaze(){
    }
    public void setOnTriggerListener(OnTriggerListener listener){
        mOnTriggerListener = listener;
    }

    public void setInProgressListener(InProgressListener listener){
        mInProgressListener = listener;
    }

    /**
     * OnTriggerListener Interface
     * call back gaze trigger
     */
    public interface OnTriggerListener {
        public void onTrigger();
    }

    /**
     * InProgressListener Interface
     * call back gaze action of percentage
     */
    public interface InProgressListener {
        public void inProgress(int percentage);
    }

    /**
     * Resets the count before scheduling, so each dwell starts from 0.
     */
    public synchronized void startTimer() {
        mGazeTriggerPercentage = 0;
        Log.d(TAG, "startTimer()");
        mGazeTriggerTimer = new Timer(true);
        mGazeTriggerTimer.schedule(
                new GazeTriggerTimerTask(),
                0, /*won't delay to do task */
                mSleepPeriod
        );
    }

    public synchronized void stopTimer() {
        Log.d(TAG, "stopTimer()");
        if (mGazeTriggerTimer != null) {
            mGazeTriggerTimer.cancel();
            mGazeTriggerTimer = null;
        }
        mGazeTriggerPercentage = 0;
        if(mInProgressListener!=null){
            mInProgressListener.inProgress(mGazeTriggerPercentage);
        }
    }

    /**
     * True from startTimer until stopTimer clears the field.
     */
    public boolean isTimerStart(){
        return (mGazeTriggerTimer!=null);
    }

    public class GazeTriggerTimerTask extends TimerTask {
        @Override
        public void run() {
            if(mInProgressListener != null){
                mInProgressListener.inProgress(mGazeTriggerPercentage);
            }
            if(mGazeTriggerPercentage == mGazeTriggerPercentageMax) {
                if(mOnTriggerListener != null) {
                    mOnTriggerListener.onTrigger();
                }
                // stopTimer reports 0 to the progress listener right after this run reported 100.
                if(mGazeTriggerTimer != null) {
                    stopTimer();
                    return;
                }
            }
            mGazeTriggerPercentage++;
        }
    }

}
