/*
 * Holds integer error codes grouped into thousand-wide series, one series for each kind of
 * failure.
 */
package com.sylenor.uxr.questcamera

/**
 * Being internal, these constants are visible only within this module.
 */
internal object CustomErrorCodes {
    // 1000 series - Exceptions
    const val ILLEGAL_ARGUMENT = 1000
    const val CAMERA_ACCESS = 1001
    const val SECURITY = 1002
    const val ILLEGAL_STATE = 1003
    const val OUT_OF_RESOURCES = 1004
    const val OBJECT_DISPOSED = 1005

    // 2000 series - Capture session configuration
    const val CAPTURE_SESSION_CONFIG_FAILED = 2000

    // 3000 series - Native
    const val NATIVE_FAILED_JOB_BINDING = 3000
}
