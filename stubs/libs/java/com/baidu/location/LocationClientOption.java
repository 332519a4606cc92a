/*
 * Stand-in for the Baidu location SDK's options (not served by any registry).
 */
package com.baidu.location;

public class LocationClientOption {

    /** Kept only: the stand-in reports the device's own datum whatever is asked. */
    String coorType;
    /** Milliseconds between reports; under 1000 means one report per start(). */
    int scanSpan;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
