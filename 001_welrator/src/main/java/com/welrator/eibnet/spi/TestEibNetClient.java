package com.welrator.eibnet.spi;

import com.welrator.eibnet.EibNetClient;

public class TestEibNetClient {

    public static void main(String[] args) throws Exception {
        EibNetClient cli = new EibNetClientImpl();
        // Runs discovery with a 5000 ms argument and null as the second argument.
        cli.discovery(5000L, null);
    }

}
