package com.welrator.eibnet.spi;

/**
 * discovery of EIBnet/IP gateways
 * 
 */
public class EibNetDiscovery {
}
