package com.welrator.eibnet.spi;

import com.welrator.eibnet.EibNetServer2;

import java.io.IOException;

/**
 * Console harness that runs an EibNetServer2Impl until a quit key is read from standard input.
 */
public class TestEibNetServer2
{
	public static void main( String[] args )
		throws Exception
	{
		EibNetServer2 srv = new EibNetServer2Impl();
		srv.start();
		for ( ;; ) {
			int b;
			try { b = System.in.read(); }
			catch ( IOException ioe ) { break; }
			// Keys q or x (either case) and the end of input stop the server and r restarts it.
			// Any other byte, including the newline after each key, is ignored.
			if ( b == -1 || b == 'q' || b == 'x' || b == 'Q' || b == 'X' ) break;
			else if ( b == 'r' || b == 'R' ) srv.restart();
		}
		// Reached after a quit key, the end of input or a read failure, so the server is stopped
		// on every path.
		srv.stop();
	}
}
