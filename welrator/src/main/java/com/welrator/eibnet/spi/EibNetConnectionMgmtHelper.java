/*
 * Device management connection that answers property reads from its control endpoint's data
 * instead of querying a device. getProp maps each property ID to the endpoint's installation ID,
 * individual address, MAC address, friendly name or service versions, to a fixed number, or to
 * null where no value is kept. Unknown IDs are logged and give null. Type and array-size lookups
 * go to EibNetConnectionMgmt.Helper, and setProp refuses every write.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.spi.emi.PropTypeDef;
import com.welrator.eibnet.EibNet;
import com.welrator.eibnet.EibNetConnectionMgmt;
import com.welrator.eibnet.EibNetCtrlEndp;

public class EibNetConnectionMgmtHelper extends EibNetConnectionHelper implements EibNetConnectionMgmt
{
    public EibNetConnectionMgmtHelper(EibNetCtrlEndp ctrlEndp, CRI cri)
    {
        // The device management CRD carries no extra data.
        super(ctrlEndp, SID_DeviceManagement, cri, new CRD(CRD.CTC_DEVICE_MGMT_CONNECTION, (byte[])null));
    }

    @Override
    public PropTypeDef getPropTypeDef(int pid)
    {
        return EibNetConnectionMgmt.Helper.getPropTypeDef(pid);
    }

    @Override
    public int getPropArraySize(int pid)
    {
        return EibNetConnectionMgmt.Helper.getPropArraySize(pid);
    }

    @Override
    public Object getProp(int pid, int index)
    {
        switch (pid)
        {
        case PID_PROJECT_INSTALLATION_ID: //project installation id
            int id = getCtrlEndp().getProjectInstallationId();
            // A negative installation ID is reported as 0.
            if (id<0)
                id=0;// 0xff00 TODO
            return id; //TODO Knx layer & quartSystem

        case PID_KNX_INDIVIDUAL_ADDRESS: //individual address
            EibAddr addr=getCtrlEndp().getEibPhysicalAddress();
            // Without an individual address the value is 0.
            if (addr!=null)
                return addr.getAddress();
            return 0;

        case PID_ADDITIONAL_INDIVIDUAL_ADDRESSES:
            return null;

        case PID_CURRENT_IP_ASSIGNMENT_METHOD:
            return 0;

        case PID_IP_ASSIGNMENT_METHOD:
            return 1; //0=manual, 1=automatic

        case PID_IP_CAPABILITIES:
            return 6;

        case PID_CURRENT_IP_ADDRESS:
            return null;
        case PID_CURRENT_SUBNET_MASK:
            return null;
        case PID_CURRENT_DEFAULT_GATEWAY:
            return null;
        case PID_IP_ADDRESS:
            return null;
        case PID_SUBNET_MASK:
            return null;
        case PID_DEFAULT_GATEWAY:
            return null;
        case PID_DHCP_BOOTP_SERVER:
            return null;
        case PID_MAC_ADDRESS: //MAC address
            return getCtrlEndp().getEibNetDeviceMacMulticastAddress();
        case PID_SYSTEM_SETUP_MULTICAST_ADDRESS: //multicast group
            return EibNet.EIBNET_MULTICAST_GROUP;
        case PID_ROUTING_MULTICAST_ADDRESS: //multicast group
            return EibNet.EIBNET_MULTICAST_GROUP;
        case PID_TTL:
            return 0x10;//16

        case PID_EIBNETIP_DEVICE_CAPABILITIES: //supported services bitmask
        {
            // Each service with a version above 0 sets one bit; e.g. an endpoint offering device
            // management and tunnelling gives 0x01|0x02 = 3.
            int cap=0;
            if (getCtrlEndp().getServiceVersion(DIBService.SID_DeviceManagement)>0)
                cap|=0x01;
            if (getCtrlEndp().getServiceVersion(DIBService.SID_Tunneling)>0)
                cap|=0x02;
            if (getCtrlEndp().getServiceVersion(DIBService.SID_Routing)>0)
                cap|=0x04;
            if (getCtrlEndp().getServiceVersion(DIBService.SID_RemoteLogging)>0)
                cap|=0x08;
            if (getCtrlEndp().getServiceVersion(DIBService.SID_RemoteConf)>0)
                cap|=0x10;
            if (getCtrlEndp().getServiceVersion(DIBService.SID_ObjectServer)>0)
                cap|=0x20;

            return cap;
        }
        case PID_EIBNETIP_DEVICE_STATE:
            return 0;
        case PID_EIBNETIP_ROUTING_CAPABILITIES:
            return 0;
        case PID_PRIORITY_FIFO_ENABLED:
            return 0;
        case PID_QUEUE_OVERFLOW_TO_IP:
            return null;
        case PID_QUEUE_OVERFLOW_TO_KNX:
            return null;
        case PID_MSG_TRANSMIT_TO_IP:
            return null;
        case PID_MSG_TRANSMIT_TO_KNX:
            return null;

        case PID_FRIENDLY_NAME: //friendly name, one character per index starting at 1
        {
            String name = getCtrlEndp().getDeviceFriendlyName();
            // index counts from 1; e.g. for the name "Gw", index 2 returns 'w', while index 0 or 3
            // falls through to 0.
            if (name!=null && index>0 && name.length()>=index)
            {
                char ch = name.charAt(index-1);
                // Control characters and those above 0xFF become '?', so each character fits in a
                // single byte.
                if (ch>0xFF || ch<0x20)
                    ch='?';

                return (byte)ch;
            }

            // Out of range gives an Integer 0, while a found character is returned as a Byte, so
            // callers see two boxed types.
            return 0;
        }

        case PID_ROUTING_BUSY_WAIT_TIME:
            return 100;

        default:
            log.info("Requested unknown property: PID="+pid+", index="+index+"! Maybe KNX/NetIP protocol has new version!");
            return null;
        }
    }

    @Override
    public boolean setProp(int pid, int index, Object value)
    {
        // Always false: no property can be written through this connection.
        return false;
    }
}
