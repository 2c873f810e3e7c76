/*
 * Shared base for property read, write and info payloads. The fields are an object type, an
 * instance, a property ID, a count/start-index byte, a start-index low byte, and the remaining
 * bytes as data. One byte packs the element count in its high nibble and bits 11-8 of the start
 * index in its low nibble. The static helpers turn a read or write request into its confirmation:
 * they copy the request's fields and attach the result data or a one-byte error code.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.spi.Util;
import com.welrator.payload.FieldRestBytes;
import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public abstract class M_Prop extends EmiCommand
{
	protected static class Definition extends PayloadDef
	{
		/**
		 * Each subclass passes its own name and class; the field layout is the same for all of
		 * them.
		 */
		protected Definition(String name, Class clazz)
		{
			super(name, clazz, new PayloadMemberDef[] 
				{
					new FieldUInt16("interfaceObjectType"),
					new FieldUInt8("objectInstance"),
					new FieldUInt8("propertyID"),
					new FieldUInt8("numberOfElementsSIx"),
					new FieldUInt8("startIndexLo"),
					new FieldRestBytes("data")
				});
		}

		public Payload newPayload()
		{
			try
			{
				// Reflective creation needs an accessible no-argument constructor on the subclass;
				// if that fails, the trace is printed and a NullPointerException is thrown below.
				return (Payload)getPayloadClass().newInstance();
			}
			catch (IllegalAccessException ex)
			{
				ex.printStackTrace();
			}
			catch (InstantiationException ex)
			{
				ex.printStackTrace();
			}
			throw new NullPointerException("BUG! Cannot create default " +
				"instance of class " + getPayloadClass());
		}

		public String toString(Payload payload)
		{
			M_Prop p = (M_Prop)payload;
			StringBuilder res = new StringBuilder();
			res.append(getPayloadName());
			res.append("[ interfaceObjectType=0x");
			res.append(Util.toHexString(p.getInterfaceObjectType()));
			res.append("; objectInstance=");
			res.append(p.getObjectInstance());
			res.append("; PID=");
			res.append(p.getPropertyID());
			res.append("; startIndex=");
			res.append(p.getStartIndex());
			res.append("; numOfElements=");
			res.append(p.getNumberOfElements());
			res.append("; data=");
			res.append(Util.toHexString(p.data));
			res.append(" ]");
			return res.toString();
		}
	}

	public int interfaceObjectType;
	public int objectInstance;
	public int propertyID;
	public int numberOfElementsSIx;
	public int startIndexLo;
	/**
	 * Value bytes after the header; null when there are none.
	 */
	public byte[] data					= null;

	public static final int
		E_UnspecifiedError						= 0x00,
		// The indicated array or PropId is out of the range of the addressed
		//property.
		E_OutOfRange							= 0x01,
		E_OutOfMaxRange							= 0x02,
		E_OutOfMinRange							= 0x03,
		E_MemoryError							= 0x04,
		// The property value is read-only.
		E_ReadOnly								= 0x05,
		// The specified service (read or write) is not valid for the
		//addressed property.
		E_IllegalCommand						= 0x06,
		// The selected object instance or object does not exist, or is not
		//activated.
		E_VoidDP								= 0x07,
		E_TypeConflict							= 0x08,
		// The indicated array element index or indices are out of the range
		//of the addressed property.
		E_PropIndexRangeError					= 0x09;

	public int getInterfaceObjectType() { return interfaceObjectType; }
	public void setInterfaceObjectType(int interfaceObjectType)
	{
		this.interfaceObjectType = interfaceObjectType;
	}

	public int getObjectInstance() { return objectInstance; }
	public void setObjectInstance(int objectInstance)
	{
		this.objectInstance = objectInstance;
	}

	public int getPropertyID() { return propertyID; }
	public void setPropertyID(int propertyID) { this.propertyID = propertyID; }

	// bits 15-12:	Number of elements
	public int getNumberOfElements()
	{
		// Reads the count from the high nibble, so it ranges 0-15.
		return (numberOfElementsSIx>>4)&0x0f;
	}
	public void setNumberOfElements(int numberOfElements)
	{
		// Keeps the start-index nibble. A count above 15 is cut to its low four bits, e.g. 17 is
		// stored as 1.
		numberOfElementsSIx = (numberOfElementsSIx&0x0f) |
			((numberOfElements&0x000f)<<4);
	}

	// (11-8)+(7-0): Start Index
	public int getStartIndex()
	{
		// Example: numberOfElementsSIx 0x21 and startIndexLo 0x23 give start index 0x123 (and
		// count 2).
		return ((numberOfElementsSIx&0x0f)<<8) | startIndexLo;
	}
	public void setStartIndex(int startIndex)
	{
		// Only 12 bits fit: 0x1234 is stored as 0x234, with the high nibble (the count) kept.
		numberOfElementsSIx = (numberOfElementsSIx&0xf0) |
			((startIndex>>8)&0x000f);
		startIndexLo = startIndex & 0x00ff;
	}

	public void set(M_Prop prop)
	{
		interfaceObjectType = prop.interfaceObjectType;
		objectInstance = prop.objectInstance;
		propertyID = prop.propertyID;
		numberOfElementsSIx = prop.numberOfElementsSIx;
		startIndexLo = prop.startIndexLo;
		// The data array is duplicated, so later edits to prop.data do not reach this payload.
		if (prop.data != null)
		{
			data = new byte[prop.data.length];
			System.arraycopy(prop.data, 0, data, 0, data.length);
		}
		else
		{
			data = null;
		}
	}

	/**
	 * Builds the matching confirmation for a read or write request. The request header is copied,
	 * then data is attached as given, without copying. addInfo is cleared. Any other request kind
	 * throws NullPointerException.
	 */
	public static CEmiPayload makeCon(CEmiPayload req, byte[] data)
	{
		CEmiPayload res = (CEmiPayload)CEmiPayload.def.getPayload();
		res.addInfo = null;
		switch (req.emi)
		{
			// M_PropRead.req -> M_PropRead.con
			case CEmiPayload.EMI_M_PropRead_req:
				res.data = (M_Prop)M_PropRead_con.def.getPayload();
				res.emi = CEmiPayload.EMI_M_PropRead_con;
				((M_Prop)res.data).set((M_Prop)req.data);
				((M_Prop)res.data).data = data;
				break;
				
			// M_PropWrite.req -> M_PropWrite.con
			case CEmiPayload.EMI_M_PropWrite_req:
				res.data = (M_Prop)M_PropWrite_con.def.getPayload();
				res.emi = CEmiPayload.EMI_M_PropWrite_con;
				((M_Prop)res.data).set((M_Prop)req.data);
				((M_Prop)res.data).data = data;
				break;
			
			default:
				throw new NullPointerException("BUG! For this <req> cannot be generated error response!");
		}
		return res;
	}
	/**
	 * Error confirmation: the data is the single error byte, and the element count is forced to 0
	 * while the other header fields stay. Example: E_ReadOnly gives data {0x05} and count 0.
	 */
	public static CEmiPayload makeErrCon(CEmiPayload req, int errCode)
	{
		CEmiPayload res = makeCon(req, new byte[] { (byte)errCode });
		((M_Prop)res.data).setNumberOfElements(0);
		return res;
	}
}
