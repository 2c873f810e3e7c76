package com.welrator.eibnet.spi;

import com.welrator.eibnet.EibNetClient;
import com.welrator.eibnet.EibNetCtrlEndp;

public class TestEibNetClient {

    public static void main(String[] args) throws Exception {
        EibNetClient cli = new EibNetClientImpl();
        // Runs discovery for 5000 ms; each endpoint is shown as it is found.
        EibNetCtrlEndp[] found = cli.discovery(5000L, endp -> {
            System.out.println("Found: " + endp);
            return true;
        });
        System.out.println("Discovery found " + found.length + " endpoint(s).");
    }

}
