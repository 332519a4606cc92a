/*
 * Stand-in for the Baidu map SDK's initializer (not served by any registry). The stand-in map has
 * no engine, key or native library to set up, so there is nothing to initialise.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // nothing to set up: see the class comment
    }
}
