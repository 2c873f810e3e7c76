/*
 * Console program that starts an EibNet server with one test control endpoint and keeps it running
 * until input arrives on standard input. The anonymous endpoint reports version 1 for three
 * services. It accepts connections only for device management and tunnelling, and it reports a
 * fixed physical address.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibnet.EibNetConnection;
import com.welrator.eibnet.EibNetCtrlEndpServer;
import com.welrator.eibnet.EibNetServer;

import java.net.SocketAddress;
import java.net.UnknownHostException;

public class TestEibNetServer {

    public static void main(String[] args) throws UnknownHostException {
        EibNetServer srv = new EibNetServerImpl();
        EibNetCtrlEndpServer endp = new EibNetCtrlEndpServerImpl("TEST") {
            @Override
            public int getServiceVersion(int sid) {
                // Core, device management and tunnelling fall through to version 1; any other id
                // gets 0.
                switch (sid) {
                    case EibNetConnection.SID_Core:
                    case EibNetConnection.SID_DeviceManagement:
                    case EibNetConnection.SID_Tunneling:
                        return 0x01;
                }
                return 0x00;
            }

            @Override
            public EibNetConnection onAccept(SocketAddress rcvFrom, int sid, EibNetConnectRequest connectReq) {
                // Both helpers take the endpoint and the request's cri; core and any other id
                // yield null.
                switch (sid) {
                    case EibNetConnection.SID_DeviceManagement:
                        return new EibNetConnectionMgmtHelper(this, connectReq.cri);
                    case EibNetConnection.SID_Tunneling:
                        return new EibNetConnectionTunnelHelper(this, connectReq.cri);
                }
                return null;
            }

            @Override
            public EibAddr getEibPhysicalAddress() {
                return new EibAddr(0, 0, 1);
            }


        };
        srv.registerControlEndpoint(endp, 50000);
        srv.start();
        
        System.out.println("Server is started! Press <enter> to stop!");
        try {
            // Polls every 200 ms, and any byte, such as the newline from Enter, ends the wait; an
            // exception is printed and still leads to stop.
            while (System.in.available() <= 0) {
                Thread.yield();
                Thread.sleep(200);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        srv.stop();
        System.out.println("Server is stopped!");
    }

}
