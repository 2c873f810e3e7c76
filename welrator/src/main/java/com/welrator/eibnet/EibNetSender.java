/*
 * Outgoing path for requests; connections get one through setSender.
 */
package com.welrator.eibnet;

import com.welrator.eibnet.spi.EibNetPayloadRequest;

import java.io.IOException;

public interface EibNetSender
{
	public void send(EibNetConnection con, EibNetPayloadRequest req) throws IOException;
}
