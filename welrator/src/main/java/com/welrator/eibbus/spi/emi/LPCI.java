/*
 * Packs and unpacks one control byte: bit 7 is the group-address flag, bits 4-6 the hop count and
 * bits 0-3 the length. Example: lpci(true, 6, 3) gives 0x80|0x60|0x03 = 0xE3.
 */
package com.welrator.eibbus.spi.emi;

/**
 * The LPCI of the LPDU
 */
public final class LPCI  {

  public final static int F_DAF = 0x80;

  public final static int DEFAULT_HOP_COUNT = 6;

  private LPCI ()
  {
  }

  public final static boolean isGroupAddress ( int lpci )
   {
    return ( ( lpci & F_DAF ) != 0 );
   }

  public final static int getHopCount ( int lpci )
   {
    return ( ( lpci >> 4 ) & 0x07 );
   }

  public final static int getLen ( int lpci )
   {
    return ( lpci & 0x0f );
   }

  public final static int lpci ( boolean isGroupAddress, int hopCount, int len )
   {
    if ( isGroupAddress )
      return ( F_DAF | ( ( hopCount & 0x07 ) << 4 ) | ( len & 0x0f ) );
    return ( ( ( hopCount & 0x07 ) << 4 ) | ( len & 0x0f ) );
   }

 }
