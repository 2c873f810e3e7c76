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
        // Service type 3 is device management, and its CRD carries no extra data.
        super(ctrlEndp, 3, cri, new CRD(3, (byte[])null));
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
        // A negative installation ID is reported as 0.
        case 51: //project installation id
            int id = getCtrlEndp().getProjectInstallationId();
            if (id<0)
                id=0;// 0xff00 TODO
            return id; //TODO Knx layer & quartSystem

        case 52: //individual address
            EibAddr addr=getCtrlEndp().getEibPhysicalAddress();
            if (addr!=null)
                return addr.getAddress();
            return 0;

        case 53:
            return null;

        case 54:
            return 0;

        case 55:
            return 1; //0=manual, 1=automatic

        case 56:
            return 6;

        case 57:
            return null;
        case 58:
            return null;
        case 59:
            return null;
        case 60:
            return null;
        case 61:
            return null;
        case 62:
            return null;
        case 63:
            return null;
        case 64: //MAC address
            return getCtrlEndp().getEibNetDeviceMacMulticastAddress();
        case 65: //multicast group
            return EibNet.EIBNET_MULTICAST_GROUP;
        case 66: //multicast group
            return EibNet.EIBNET_MULTICAST_GROUP;
        case 67:
            return 0x10;//16

        // Each supported service family sets one bit; for example, tunnelling plus routing gives
        // 0x02|0x04 = 0x06.
        case 68: //supported services bitmask
        {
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
        case 69:
            return 0;
        case 70:
            return 0;
        case 71:
            return 0;
        case 72:
            return null;
        case 73:
            return null;
        case 74:
            return null;
        case 75:
            return null;

        // The index is 1-based; an out-of-range index or a missing name yields 0, and characters
        // outside 0x20 to 0xFF become '?' so each fits in one byte.
        case 76: //friendly name, one character per index starting at 1
        {
            String name = getCtrlEndp().getDeviceFriendlyName();
            if (name!=null && index>0 && name.length()>=index)
            {
                char ch = name.charAt(index-1);
                if (ch>0xFF || ch<0x20)
                    ch='?';

                return (byte)ch;
            }

            return 0;
        }

        case 78:
            return 100;

        default:
            // Property IDs that are not listed return null after a log entry.
            log.info("Requested unknown property: PID="+pid+", index="+index+"! Maybe KNX/NetIP protocol has new version!");
            return null;
        }
    }

    /**
     * All properties are read-only here.
     */
    @Override
    public boolean setProp(int pid, int index, Object value)
    {
        return false;
    }
}
