/*
 * Byte constants 0 to 2 for image formats; name(e) returns names[e], so e = 1 gives
 * "CameraImageFormat_YUV_420", and any e outside 0 to 2 throws ArrayIndexOutOfBoundsException.
 */
package com.htc.vr.fbs;

/**
 * 相机图片数据所使用的格式
 * CameraImageFormat_Invalid - 未知
 * CameraImageFormat_YUV_420 - YUV_420格式
 * CameraImageFormat_Grayscale - 灰度
 */
public final class CameraImageFormat {
  private CameraImageFormat() { }
  public static final byte CameraImageFormat_Invalid = 0;
  public static final byte CameraImageFormat_YUV_420 = 1;
  public static final byte CameraImageFormat_Grayscale = 2;

  public static final String[] names = { "CameraImageFormat_Invalid", "CameraImageFormat_YUV_420", "CameraImageFormat_Grayscale", };

  public static String name(int e) { return names[e]; }
}
