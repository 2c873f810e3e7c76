/*
 * Handles a nested payload that may be absent: subclasses decide presence through exists, and an
 * absent child is kept as null. Read consults exists before touching the stream. Size, prepare and
 * write treat a null child as zero bytes and nothing to do, so a member set to null is left out of
 * the output.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Базовый (абстрактный) класс для работы с Опциональными Вложенными Payload... <br>
 */
public abstract class FieldPayloadOpt extends FieldPayload {
    public FieldPayloadOpt(String memberName, PayloadDef payloadDef) {
        super(memberName, payloadDef);
    }

    @Override
    protected int getSize(Payload payload) {
        // Unlike FieldPayload, no static size is reported when there is no instance; an optional
        // member counts as 0.
        if (payload == null) {
            return 0;
        }
        try {
            Payload p = (Payload) field.get(payload);
            if (p == null) {
                return 0;
            }
            return payloadDef.getSize(p);
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    /**
     * Определяет существует ли  <code>Payload</code> или нет... <br>
     *
     * @param parent - родительский <code>Payload</code>
     * @param child  - возможно <code>Payload</code>, который можно опросить перед генерацией/парсингом
     * @return <code>true</code> - текущая PayloadDef и соответствующий <code>Payload</code> - существуют, иначе - нет.
     */
    protected abstract boolean exists(Payload parent, Payload child);

    @Override
    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
        try {
            // exists receives the parentPayload argument and the payload that owns this member,
            // and it is asked before any bytes are consumed. When it answers false the member is
            // cleared and 0 is returned, leaving the stream position untouched.
            if (!exists(parentPayload, payload)) {
                field.set(payload, null);
                return 0;
            }
            // From here the steps match FieldPayload.read: reuse or create the child, store
            // whatever instance the sub-definition returns and report its size.
            Payload p = (Payload) field.get(payload);
            if (p == null) {
                p = payloadDef.getPayload();
                field.set(payload, p);
            }

            p = payloadDef.read(in, available, payload, p);
            field.set(payload, p);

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
            if (p != null) {
                payloadDef.prepareToWrite(p);
            }
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            Payload p = (Payload) field.get(payload);
            // A null child writes nothing, matching the size of 0 that getSize reports for it.
            if (p == null) {
                return;
            }

            payloadDef.write(p, out);
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
