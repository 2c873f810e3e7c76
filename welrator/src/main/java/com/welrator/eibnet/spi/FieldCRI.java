/*
 * Maps a CRI member of a payload onto the generic reader and writer, reaching the member by
 * reflection through the inherited field handle. The CRI object does its own sizing, reading and
 * writing. A null CRI has size 0 and writes nothing, and reading fills in a new CRI when none is
 * present.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadFieldDef;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FieldCRI extends PayloadFieldDef {
    public FieldCRI(String memberName) {
        super(memberName);
    }

    @Override
    protected int getSize(Payload payload) {
        if (payload == null) {
            // -1 tells the caller there is no payload at all, distinct from 0 for an unset CRI.
            return -1;
        }
        try {
            CRI cri = (CRI) field.get(payload);
            if (cri == null) {
                return 0;
            }
            return cri.getSize();
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
        try {
            CRI cri = (CRI) field.get(payload);
            if (cri == null) {
                cri = new CRI();
                // The fresh CRI is stored into the payload before reading, so the object stays
                // attached even if read throws partway.
                field.set(payload, cri);
            }
            cri.read(in);
            return cri.getSize();
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            CRI cri = (CRI) field.get(payload);
            if (cri != null) {
                cri.write(out);
            }
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
