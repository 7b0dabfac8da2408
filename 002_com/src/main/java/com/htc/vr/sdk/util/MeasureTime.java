package com.htc.vr.sdk.util;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * MeasureTime for measuring time functionality.
 */
public class MeasureTime 
{
	private static final String TAG = "MeasureTime";
	/**
	 * Holds one instance per label, created by start(name) and kept until clear().
	 */
	private static Map<String, MeasureTime> mMeasureTimeMap = Collections.synchronizedMap(new HashMap<String, MeasureTime>());
	private static boolean mEnable = false;
	/**
	 * A value of 0 or less means no sample is ignored.
	 */
	private static double mIgnoreMax = 0.0;

	private String mLable = "";
	private boolean mStarted = false;
	private long mExecuteTimes = 0;
	private long mStartTime = 0;
	private double mMaxMilliseconds = 0.0;
	private double mMinMilliseconds = 0.0;
	private double mSumMilliseconds = 0.0;

	private MeasureTime(String name)
	{
		mLable = name;
	}

	/**
	 * Start MeasureTime
	 */
	public synchronized void start()
	{
		if (!mEnable)
			return;

		// A repeated start() before pause() keeps the first timestamp and counts the run once.
		if (!mStarted)
		{
			mStarted = true;
			mStartTime = System.nanoTime();
			++mExecuteTimes;
		}
	}

	/**
	 * Pause/record MeasureTime data.
	 */
	public synchronized void pause()
	{
		if (!mEnable || !mStarted)
			return;

		// Elapsed time since start(). For example, 2,500,000 ns gives 2.5 ms.
		double milliseconds = (double)(System.nanoTime() - mStartTime) / 1000000.0;

		// Ignored samples still count in mExecuteTimes, so they lower the average logged below.
		if (mIgnoreMax > 0.0 && milliseconds > mIgnoreMax)
		{
			Log.d(TAG, mLable + "() Ignore = " + milliseconds + " ms");
			mStarted = false;
			return;
		}

		// A minimum of 0.0 means no sample has been taken yet, so the first sample seeds it.
		if (mMinMilliseconds == 0.0)
			mMinMilliseconds = milliseconds;

		mSumMilliseconds += milliseconds;

		if (milliseconds > mMaxMilliseconds)
			mMaxMilliseconds = milliseconds;

		if (milliseconds < mMinMilliseconds)
			mMinMilliseconds = milliseconds;

		Log.d(TAG, mLable + "() Current = "	+ milliseconds		+ " ms");
		Log.d(TAG, mLable + "() Max = "		+ mMaxMilliseconds	+ " ms");
		Log.d(TAG, mLable + "() Min = "		+ mMinMilliseconds	+ " ms");
		// The average divides by start count. For example, 30 ms over 3 starts gives 10 ms.
		Log.d(TAG, mLable + "() Avg = "		+ (mSumMilliseconds / (double)mExecuteTimes)	+ " ms");

		mStarted = false;
	}

	/**
	 * Stop/clear MeasureTime data.
	 */
	public synchronized void stop()
	{
		// Only this label's statistics are reset. The instance stays in the map, and the enable
		// flag and ignore cap are unchanged.
		mExecuteTimes = 0;
		mStartTime = 0;
		mMaxMilliseconds = 0.0;
		mMinMilliseconds = 0.0;
		mSumMilliseconds = 0.0;
		mStarted = false;
	}

	/**
	 * Start measure time
	 * @param name The label of the measurement.
	 */
	public static void start(String name)
	{
		// Instances are created lazily here, so pause() and stop() on a label never started do
		// nothing.
		synchronized (mMeasureTimeMap)
		{
			if (!mMeasureTimeMap.containsKey(name))
				mMeasureTimeMap.put(name, new MeasureTime(name));
		}

		MeasureTime mt = mMeasureTimeMap.get(name);

		if (mt != null){
			mt.start();
		}
	}

	/**
	 * Pause measure time.
	 * @param name The label of the measurement.
	 */
	public static void pause(String name)
	{
		if (!mMeasureTimeMap.containsKey(name))
			return;

		MeasureTime mt = mMeasureTimeMap.get(name);
		if (mt != null){
			mt.pause();
		}
	}

	/**
	 * Stop/clear MeasureTime data.
	 * @param name The label of the measurement.
	 */
	public static void stop(String name)
	{
		if (!mMeasureTimeMap.containsKey(name))
			return;

		MeasureTime mt = mMeasureTimeMap.get(name);
		if (mt != null){
			mt.stop();
		}
	}

	/**
	 * Enable/Disable MeasureTime functionality.
	 * @param enable True for enable.
	 */
	public static void setEnable(boolean enable)
	{
		mEnable = enable;
	}

	/**
	 * Set the maximum time in milliseconds above which a measurement is ignored.
	 * @param max The maximum time in milliseconds; 0 or less disables ignoring.
	 */
	public static void setIgnoreMax(double max)
	{
		mIgnoreMax = max;
	}

	/**
	 * Clear all data.
	 */
	public static void clear()
	{
		mMeasureTimeMap.clear();
	}
}
