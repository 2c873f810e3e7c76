/*
 * Stand-in for the host program's plug-in API: a container the host monitors.
 */
package com.welrator.eib;

public interface EibContainer {
}
