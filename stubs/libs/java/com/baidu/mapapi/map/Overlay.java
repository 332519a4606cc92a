/*
 * Stand-in for the Baidu map SDK's overlay (not served by any registry): something on the map,
 * with the extra info it was given.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

    private final Bundle extraInfo;

    Overlay(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
