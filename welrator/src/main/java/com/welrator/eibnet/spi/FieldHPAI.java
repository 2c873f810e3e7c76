/*
 * Connects an HPAI member of a payload to the generic reader and writer by reflection through the
 * inherited field handle. Size, read and write go to the HPAI itself, so its length checks apply
 * here. Decoding throws IOException on a bad length byte, and writing throws for empty or
 * oversized data. A null HPAI counts as 0 bytes and is not written.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadFieldDef;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FieldHPAI extends PayloadFieldDef {
    public FieldHPAI(String memberName) {
        super(memberName);
    }

    @Override
    protected int getSize(Payload payload) {
        if (payload == null) {
            return -1;
        }
        try {
            HPAI hpai = (HPAI) field.get(payload);
            if (hpai == null) {
                return 0;
            }
            // For an IPv4 HPAI this is 2 + 6 = 8 bytes.
            return hpai.getSize();
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
        try {
            HPAI hpai = (HPAI) field.get(payload);
            if (hpai == null) {
                hpai = new HPAI();
                field.set(payload, hpai);
            }
            hpai.read(in);
            // The returned count is the HPAI's computed size, which equals the length byte just
            // read.
            return hpai.getSize();
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            HPAI hpai = (HPAI) field.get(payload);
            if (hpai != null) {
                hpai.write(out);
            }
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
