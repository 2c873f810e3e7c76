/*
 * Embeds a nested payload as a member of an enclosing payload, handing size, read, prepare and
 * write calls to the sub PayloadDef given at construction. Each operation fetches the child
 * instance through the reflective field and passes it to that definition, so the enclosing and
 * nested definitions stay in step.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FieldPayload extends PayloadFieldDef {
    protected PayloadDef payloadDef;            // Sub Payload Definition

    public FieldPayload(String memberName, PayloadDef payloadDef) {
        super(memberName);
        this.payloadDef = payloadDef;
    }

    @Override
    protected int getSize(Payload payload) {
        // With no instance to measure, the answer is the sub-definition's static size; otherwise
        // it is the size of the child currently stored in the member.
        if (payload == null) {
            return payloadDef.getStaticSize();
        }
        try {
            Payload p = (Payload) field.get(payload);
            return payloadDef.getSize(p);
        } catch (IllegalAccessException iae) {
            // A reflective access failure is logged and rethrown as an unchecked
            // NullPointerException, so read and write still declare only IOException.
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
        try {
            Payload p = (Payload) field.get(payload);
            // An existing child is reused; only an empty member gets a fresh instance from the
            // sub-definition, and that instance stays stored even if the following read throws.
            if (p == null) {
                p = payloadDef.getPayload();
                field.set(payload, p);
            }

            // The sub-definition may return a different instance; the returned one is stored and
            // its size is taken.
            p = payloadDef.read(in, available, payload, p);
            field.set(payload, p);

            // The count returned is computed by the sub-definition's getSize on the child after
            // reading.
            return payloadDef.getSize(p);
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    public void prepareToWrite(Payload payload) {
        try {
            Payload p = (Payload) field.get(payload);
            payloadDef.prepareToWrite(p);
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            Payload p = (Payload) field.get(payload);
            payloadDef.write(p, out);
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
