/*
 * Handles a payload member that holds an EmiSerializable object, passing size, read and write on
 * to that object. When the member is null, read creates it from the class given at construction,
 * so that class needs an accessible no-argument constructor. Reflection failures are logged and
 * rethrown as NullPointerException.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadFieldDef;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Any NPDU, APDU, etc, is described by implementing this class.
 * 
 */
public class FieldEmiSerializable extends PayloadFieldDef {

	/**
	 * Class that read instantiates for a null member; it must implement EmiSerializable, or the
	 * cast fails.
	 */
	protected Class emiSerializableSuperclass = null;

	public FieldEmiSerializable(String memberName, Class emiSerializableSuperclass) {
		super(memberName);
		this.emiSerializableSuperclass = emiSerializableSuperclass;
	}

	/**
	 * A null payload gives -1 and a null member gives 0, which matches write emitting nothing for
	 * a null member.
	 */
	protected int getSize(Payload payload) {
		try {
			if (payload == null)
				return (-1);
			EmiSerializable es = (EmiSerializable) field.get(payload);
			if (es == null)
				return (0);
			return (es.getSize());
		}
		catch (IllegalAccessException iae) {
			log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
			throw new NullPointerException();
		}
	}

	protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
		try {
			EmiSerializable es = (EmiSerializable) field.get(payload);

			if (es == null) {
				es = (EmiSerializable) emiSerializableSuperclass.newInstance();
				field.set(payload, es);
			}
			es.read(in);

			// Reports the member's own size after reading as the amount read.
			return (es.getSize());
		} catch (InstantiationException ex) {
			log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Default Constructor Not Found!");
			throw new NullPointerException();
		} catch (IllegalAccessException iae) {
			log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
			throw new NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			EmiSerializable es = (EmiSerializable) field.get(payload);

			if (es != null) {
				es.write(out);
			}
		}
		catch (IllegalAccessException iae) {
			log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
			throw new NullPointerException();
		}
	}


}
