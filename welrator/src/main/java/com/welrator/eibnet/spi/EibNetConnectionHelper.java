/*
 * Base EibNetConnection that keeps the control endpoint, service ID, CRI and CRD it was built with
 * and returns them unchanged. State queries and close go to the EibNet that the endpoint reports;
 * when that is null, the connection reports not connected and close does nothing. Subclasses
 * transmit through the sender set with setSender.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibnet.EibNetConnection;
import com.welrator.eibnet.EibNetCtrlEndp;
import com.welrator.eibnet.EibNetSender;
import com.welrator.logger.LoggerOld;

public class EibNetConnectionHelper implements EibNetConnection
{
    protected static final LoggerOld log=LoggerOld.getLogger(EibNetConnection.class);

    protected EibNetCtrlEndp ctrlEndp;
    protected int serviceID;
    protected CRI cri;
    protected CRD crd;

    /**
     * Null until setSender is called; it is set under this object's lock, which synchronized
     * methods in subclasses share.
     */
    protected EibNetSender sender = null;

    public EibNetConnectionHelper(EibNetCtrlEndp ctrlEndp, int serviceID, CRI cri, CRD crd)
    {
        this.ctrlEndp = ctrlEndp;
        this.serviceID = serviceID;
        this.cri = cri;
        this.crd = crd;
    }

    @Override
    public EibNetCtrlEndp getCtrlEndp()
    {
        return ctrlEndp;
    }

    @Override
    public boolean isConnected()
    {
        if (ctrlEndp.getEibNet()!=null)
            return ctrlEndp.getEibNet().isConnected(this);

        return false;
    }

    @Override
    public void close()
    {
        if (ctrlEndp.getEibNet()!=null)
            ctrlEndp.getEibNet().close(this);
    }

    @Override
    public int getServiceID()
    {
        return serviceID;
    }

    @Override
    public CRI getConnectionRequestInformation()
    {
        return cri;
    }

    @Override
    public CRD getConnectionResponseDatablock()
    {
        return crd;
    }

    @Override
    public synchronized void setSender(EibNetSender sender)
    {
        this.sender=sender;
    }
}
