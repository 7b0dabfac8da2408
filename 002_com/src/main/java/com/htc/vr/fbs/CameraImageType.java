/*
 * Byte constants 0 to 2 for image types; name(e) returns names[e], so e = 2 gives
 * "CameraImageType_DualEye", and any e outside 0 to 2 throws ArrayIndexOutOfBoundsException.
 */
package com.htc.vr.fbs;

/**
 * 相机图片的数据类型
 * CameraImageType_Invalid - 未知
 * CameraImageType_SingleEye - 单目
 * CameraImageType_DualEye - 双目
 */
public final class CameraImageType {
  private CameraImageType() { }
  public static final byte CameraImageType_Invalid = 0;
  public static final byte CameraImageType_SingleEye = 1;
  public static final byte CameraImageType_DualEye = 2;

  public static final String[] names = { "CameraImageType_Invalid", "CameraImageType_SingleEye", "CameraImageType_DualEye", };

  public static String name(int e) { return names[e]; }
}
