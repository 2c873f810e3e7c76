/*
 * Tunnelling connection that takes its layer from the CRI and builds its CRD from the control
 * endpoint's individual address. Outgoing cEMI frames are wrapped in a tunnelling request and
 * passed to the sender set on the connection. Incoming frames given to onTunnel are not processed
 * here.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibnet.EibNetConnectionTunnel;
import com.welrator.eibnet.EibNetCtrlEndp;

import java.io.IOException;

public class EibNetConnectionTunnelHelper extends EibNetConnectionHelper implements EibNetConnectionTunnel
{
    protected int tunnellingLayer = 0;

    public EibNetConnectionTunnelHelper(EibNetCtrlEndp ctrlEndp, CRI cri)
    {
        // The tunnelling CRD is built below from the individual address.
        super(ctrlEndp, SID_Tunneling, cri, null);

        // cri must carry at least one byte of connection type data; the mask reads that byte as
        // unsigned, from 0 to 255.
        tunnellingLayer = cri.connectionTypeData[0] &0xFF;
        // A copy of the address, or address 0 when the endpoint has none, supplies the bytes for
        // the CRD.
        EibAddr addr = ctrlEndp.getEibPhysicalAddress();
        if (addr==null)
            addr=new EibAddr(false, 0);
        else
            addr=new EibAddr(addr);
        this.crd=new CRD(CRD.CTC_TUNNEL_CONNECTION, addr.data);
    }

    @Override
    public int getTunnellingLayer()
    {
        return tunnellingLayer;
    }

    @Override
    public void onTunnel(CEmiPayload data)
    {
        
    }

    @Override
    public synchronized void sendTunnel(CEmiPayload payload) throws IOException
    {
        // Sending before setSender fails with an IOException; both methods lock this object, so a
        // change of sender cannot interleave with a send.
        if (sender==null)
            throw new IOException("EibNet Sender for this connection is NULL!");
        
        EibNetTunnellingRequest p=(EibNetTunnellingRequest)EibNetTunnellingRequest.def.getPayload();
        p.cEmi=payload;
        sender.send(this, p);
    }
}
