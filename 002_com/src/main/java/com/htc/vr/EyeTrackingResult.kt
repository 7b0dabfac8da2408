package com.htc.vr

/**
 * Value is the numeric code. Negative codes mean not run or failed, 0 means success, and positive
 * codes are specific errors.
 */
enum class EyeTrackingResult(val value: Int) {
    /** Eye tracking not initialized. */
    NOT_INITIAL(-2),
    /** Eye tracking failed. */
    FAILED(-1),
    /** Eye tracking succeeded. */
    SUCCESS(0),
    /** Eye tracking busy, try again later. */
    BUSY(1),
    /** Eye tracking internal error. */
    INTERNAL(2),
    /** Eye tracking operation failed. */
    OPERATION_FAILED(3),
    /** Eye tracking not authorized. */
    NOT_AUTHORIZED(4);
}
