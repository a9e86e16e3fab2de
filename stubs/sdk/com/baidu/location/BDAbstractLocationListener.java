/*
 * Stand-in for the Baidu location SDK's listener base class: LocationClient calls
 * onReceiveLocation with each fix or failure. Not the vendor's code.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
