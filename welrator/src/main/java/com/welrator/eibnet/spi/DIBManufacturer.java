/*
 * Models the manufacturer data block of a DIB: a 16-bit manufacturer ID followed by free-form
 * bytes. Its member list is empty, so Definition overrides write, read, getSize and toString to
 * handle the variable-length data itself. The data length is taken from the enclosing DIBPayload.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.spi.Util;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DIBManufacturer extends EibNetPayloadBase {
	public int manufacturerID;
	public byte[] manufacturerData = null;
	
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("Manufacturer", DIBManufacturer.class, new PayloadMemberDef[] {
			});
		}
		
		public Payload newPayload() {
			return new DIBManufacturer();
		}
		
		public void write(Payload payload, DataOutput out) throws IOException {
			DIBManufacturer p = (DIBManufacturer)payload;
			out.writeShort(p.manufacturerID);
			if (p.manufacturerData!=null) {
				out.write(p.manufacturerData);
			}
		}
		
		/**
		 * parentPayload must be the enclosing DIBPayload, whose totalLen has already been read.
		 */
		public Payload read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
			DIBManufacturer p = (DIBManufacturer)payload;
			DIBPayload hdr = (DIBPayload)parentPayload;
			
			// Example: totalLen 8 leaves 8-2-2 = 4 data bytes, and totalLen 4 or less sets the
			// data to null.
			int len = hdr.totalLen-2/*totalLen+descriptionTypeCode*/-2/*manufacturerID*/;
			p.manufacturerID = in.readUnsignedShort();
			if (len>0) {
				if (p.manufacturerData!=null) {
					// Reuses the existing array when its length already matches.
					if (p.manufacturerData.length!=len) p.manufacturerData = new byte[len];
				}
				else {
					p.manufacturerData = new byte[len];
				}
				in.readFully(p.manufacturerData);
			}
			else {
				p.manufacturerData = null;
			}
			
			return payload;
		}
		
		public int getSize(Payload payload) {
			// Returns -1 when there is no payload; otherwise 2 for the ID plus the data length,
			// e.g. 6 for 4 data bytes.
			if (payload==null) return -1;
			DIBManufacturer p = (DIBManufacturer)payload;
			return 2 + (p.manufacturerData!=null?p.manufacturerData.length:0);
		}
		
		public String toString(Payload payload) {
			StringBuilder res = new StringBuilder();
			res.append(getPayloadName());
			res.append("[ ");
			DIBManufacturer p = (DIBManufacturer)payload;
			res.append("manufacturerID=0x");
			res.append(Integer.toHexString(p.manufacturerID));
			res.append(" data=");
			if (p.manufacturerData!=null) {
				res.append('{');
				res.append(Util.toHexString(p.manufacturerData));
				res.append('}');
			}
			else {
				res.append("<null>");
			}
			res.append(" ]");
			return res.toString();
		}
	}
	
	public static final PayloadDef def = new Definition();
	
	public PayloadDef getDef() {
		return def;
	}
}
