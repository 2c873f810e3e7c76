/*
 * Objects that report a size and read or write themselves via data streams.
 */
package com.welrator.eibbus.spi.emi;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface EmiSerializable
 {
  int getSize ( );
  void read ( DataInput in ) throws IOException;
  void write ( DataOutput out ) throws IOException;
 }
