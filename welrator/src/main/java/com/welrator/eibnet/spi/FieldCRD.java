/*
 * Binds a CRD-typed member of a payload to the generic payload reader and writer, reaching the
 * member by reflection through the inherited field handle. Sizing, reading and writing are all
 * delegated to the CRD object itself. An absent CRD counts as zero bytes and is skipped on write,
 * while decoding creates one on demand.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadFieldDef;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FieldCRD extends PayloadFieldDef {
    public FieldCRD(String memberName) {
        super(memberName);
    }

    @Override
    protected int getSize(Payload payload) {
        // -1 signals that no payload instance was given, as opposed to 0 for a payload whose CRD
        // is unset.
        if (payload == null) {
            return -1;
        }
        try {
            CRD crd = (CRD) field.get(payload);
            if (crd == null) {
                return 0;
            }
            return crd.getSize();
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
        try {
            CRD crd = (CRD) field.get(payload);
            if (crd == null) {
                crd = new CRD();
                // Storing the new instance means later getSize and write calls on the same payload
                // see the decoded CRD, even if read throws partway.
                field.set(payload, crd);
            }
            crd.read(in);
            return crd.getSize();
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            CRD crd = (CRD) field.get(payload);
            if (crd != null) {
                crd.write(out);
            }
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
