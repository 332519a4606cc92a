/*
 * Stand-in for the ZLoading library's animation types (not served by any registry): the one type
 * the app picks; ZLoadingDialog shows it as a spinning ProgressBar.
 */
package com.zyao89.view.zloading;

public enum Z_TYPE {
    ROTATE_CIRCLE
}
