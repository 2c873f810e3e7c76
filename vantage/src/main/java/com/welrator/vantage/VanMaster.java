/*
 * A master controller, carrying only a vid and name, listed flat in project dumps.
 */
package com.welrator.vantage;

public class VanMaster extends VanObj {

    public VanMaster() {
    }

    public VanMaster(int vid, String name) {
        super(vid, name);
    }

    @Override
    public String toString() {
        return "Master[ vid=" + vid + " name='" + name + "' ]";
    }
}
