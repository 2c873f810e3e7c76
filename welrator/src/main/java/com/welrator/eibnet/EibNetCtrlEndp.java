/*
 * Describes a control endpoint: register and unregister callbacks tie it to an EibNet, and getters
 * report device data and per-service versions.
 */
package com.welrator.eibnet;

import com.welrator.eibbus.EibAddr;

public interface EibNetCtrlEndp
{
	public void onRegister(EibNet server);

	public void onUnregister(EibNet server);

	public EibNet getEibNet();

    public int getKnxMedium();
	public int getDeviceStatus();
	public EibAddr getEibPhysicalAddress();
	public int getProjectInstallationId();
	public byte[] getEibNetDeviceSerialNumber();
	public byte[] getEibNetDeviceRoutingMulticastAddress();
	public byte[] getEibNetDeviceMacMulticastAddress();
	public String getDeviceFriendlyName();
	public int getServiceVersion(int sid);
	public int getManufacturerID();
	public byte[] getManufacturerData();
}
