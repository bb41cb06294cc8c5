/*
 * Enumerates two values, NORMAL and CAMERA_PREVIEW_EDIT, with no data or behavior attached.
 */
package com.module.share.controller;

public enum IntentFrom {
    NORMAL,
    CAMERA_PREVIEW_EDIT
}
