/*
 * Describes property data types by name, Java value class and fixed byte width, and each constant
 * converts between a value and bytes at an offset in a buffer. Multi-byte types are big-endian,
 * with the most significant byte first. The numeric toBytes variants accept any Number, keep only
 * the low bits that fit and throw RuntimeException for anything else. The generic types zero-fill
 * their bytes first and then copy from an array. Callers must supply a buffer with getSize() bytes
 * free from offset.
 */
package com.welrator.eibbus.spi.emi;

import java.lang.reflect.Array;

public abstract class PropTypeDef {
	protected String name;
	protected int size;
	/**
	 * Class of the object that fromBytes returns; for the unsigned types it is wider than the wire
	 * width.
	 */
	protected Class javaClass;
	
	public PropTypeDef(String name, Class javaClass, int size) {
		this.name = name;
		this.size = size;
		this.javaClass= javaClass;
	}
	public String getName() {
		return name;
	}
	public Class getJavaClass() {
		return javaClass;
	}
	public int getSize() {
		return size;
	}

	/**
	 * Reads exactly getSize() bytes from offset and returns them boxed.
	 */
	public abstract Object fromBytes(byte[] data, int offset);
	/**
	 * Writes exactly getSize() bytes from offset and overwrites what was there.
	 */
	public abstract void toBytes(Object value, byte[] data, int offset);

	public static final PropTypeDef PDT_SIGNED_BYTE= new PropTypeDef("PDT_SIGNED_BYTE", Byte.class, 1) {
		@Override
		public Object fromBytes(byte[] data, int offset) {
			return Byte.valueOf(data[offset]);
		}
		@Override
		public void toBytes(Object value, byte[] data, int offset) {
			if (value instanceof Number) {
				int v = ((Number)value).intValue();
				// There is no range check, so 300 is stored as 44, its low eight bits.
				data[offset]   =  (byte)(v);
				return;
			}
			throw new RuntimeException("BUG: Unsupported conversion of " + value);
		}
	};
	public static final PropTypeDef PDT_UNSIGNED_BYTE= new PropTypeDef("PDT_UNSIGNED_BYTE", Integer.class, 1) {
		@Override
		public Object fromBytes(byte[] data, int offset) {
			// Masking gives 0 to 255, so the byte 0xFF reads as 255 rather than -1.
			return Integer.valueOf((data[offset]&0xFF));
		}
		@Override
		public void toBytes(Object value, byte[] data, int offset) {
			if (value instanceof Number) {
				int v = ((Number)value).intValue();
				data[offset]   =  (byte)(v);
				return;
			}
			throw new RuntimeException("BUG: Unsupported conversion of " + value);
		}
	};
	public static final PropTypeDef PDT_SIGNED_SHORT= new PropTypeDef("PDT_SIGNED_SHORT", Short.class, 2) {
		@Override
		public Object fromBytes(byte[] data, int offset) {
			// The cast back to short restores the sign: bytes 0xFF 0xFE read as -2.
			return Short.valueOf((short) (((data[offset]&0xFF)<<8)+((data[offset+1]&0xFF)<<0)));
		}
		@Override
		public void toBytes(Object value, byte[] data, int offset) {
			if (value instanceof Number) {
				int v = ((Number)value).intValue();
				data[offset]   =  (byte)(v >>> 8);
				data[offset+1] =  (byte)(v >>> 0);
				return;
			}
			throw new RuntimeException("BUG: Unsupported conversion of " + value);
		}
	};
	public static final PropTypeDef PDT_UNSIGNED_SHORT= new PropTypeDef("PDT_UNSIGNED_SHORT", Integer.class, 2) {
		@Override
		public Object fromBytes(byte[] data, int offset) {
			// Without a short cast the same bytes 0xFF 0xFE read as 65534.
			return Integer.valueOf(((data[offset]&0xFF)<<8)+((data[offset+1]&0xFF)<<0));
		}
		@Override
		public void toBytes(Object value, byte[] data, int offset) {
			if (value instanceof Number) {
				int v = ((Number)value).intValue();
				data[offset]   =  (byte)(v >>> 8);
				data[offset+1] =  (byte)(v >>> 0);
				return;
			}
			throw new RuntimeException("BUG: Unsupported conversion of " + value);
		}
	};
	public static final PropTypeDef PDT_SIGNED_INT= new PropTypeDef("PDT_SIGNED_INT", Integer.class, 4) {
		@Override
		public Object fromBytes(byte[] data, int offset) {
			return Integer.valueOf(((data[offset]&0xFF)<<24)+((data[offset+1]&0xFF)<<16)+((data[offset+2]&0xFF)<<8)+((data[offset+3]&0xFF)<<0));
		}
		@Override
		public void toBytes(Object value, byte[] data, int offset) {
			if (value instanceof Number) {
				int v = ((Number)value).intValue();
				// Unsigned shifts take the bytes from the top down, so the low-order byte is
				// written last.
				data[offset]   =  (byte)(v >>> 24);
				data[offset+1] =  (byte)(v >>> 16);
				data[offset+2] =  (byte)(v >>> 8);
				data[offset+3] =  (byte)(v >>> 0);
				return;
			}
			throw new RuntimeException("BUG: Unsupported conversion of " + value);
		}
	};
	public static final PropTypeDef PDT_UNSIGNED_INT= new PropTypeDef("PDT_UNSIGNED_INT", Long.class, 4) {
		@Override
		public Object fromBytes(byte[] data, int offset) {
			// Each byte is widened to long before shifting, so four 0xFF bytes give 4294967295
			// instead of a negative int.
			return Long.valueOf(((((long)data[offset]&0xFF)<<24)+(((long)data[offset+1]&0xFF)<<16)+(((long)data[offset+2]&0xFF)<<8)+(((long)data[offset+3]&0xFF)<<0)));
		}
		@Override
		public void toBytes(Object value, byte[] data, int offset) {
			if (value instanceof Number) {
				// longValue keeps values above Integer.MAX_VALUE intact until they are cut to four
				// bytes.
				long v = ((Number)value).longValue();
				data[offset]   =  (byte)(v >>> 24);
				data[offset+1] =  (byte)(v >>> 16);
				data[offset+2] =  (byte)(v >>> 8);
				data[offset+3] =  (byte)(v >>> 0);
				return;
			}
			throw new RuntimeException("BUG: Unsupported conversion of " + value);
		}
	};
	
	public static final PropTypeDef PDT_GENERIC_04= new PropTypeDef("PDT_GENERIC_04", byte[].class, 4) {
		@Override
		public Object fromBytes(byte[] data, int offset) {
			// Returns a new array, so later changes to data do not reach it.
			return new byte[]{data[offset], data[offset+1], data[offset+2], data[offset+3] };
		}
		@Override
		public void toBytes(Object value, byte[] data, int offset) {
			// Because of the zero-fill, a null or non-array value writes four zero bytes.
			data[offset]  = data[offset+1] = data[offset+2] = data[offset+3] = 0;
			if (value != null && value.getClass().isArray()) {
				// Array.getByte throws for an array that is too short or whose elements are not
				// bytes, and bytes already copied stay written.
				data[offset]  = Array.getByte(value, 0);
				data[offset+1]= Array.getByte(value, 1);
				data[offset+2]= Array.getByte(value, 2);
				data[offset+3]= Array.getByte(value, 3);
			}
		}
	};
	public static final PropTypeDef PDT_GENERIC_06= new PropTypeDef("PDT_GENERIC_06", byte[].class, 6) {
		@Override
		public Object fromBytes(byte[] data, int offset) {
			return new byte[]{data[offset], data[offset+1], data[offset+2], data[offset+3]
							, data[offset+4], data[offset+5] };
		}
		@Override
		public void toBytes(Object value, byte[] data, int offset) {
			// Same zero-then-copy steps as the four-byte type, over six bytes.
			data[offset]  = data[offset+1] = data[offset+2] = data[offset+3] 
				= data[offset+4] = data[offset+5] = 0;
			if (value != null && value.getClass().isArray()) {
				data[offset]  = Array.getByte(value, 0);
				data[offset+1]= Array.getByte(value, 1);
				data[offset+2]= Array.getByte(value, 2);
				data[offset+3]= Array.getByte(value, 3);
				data[offset+4]= Array.getByte(value, 4);
				data[offset+5]= Array.getByte(value, 5);
			}
		}
	};
}
