/*
 * Base for the description of one serialized member of a payload. link binds it to the owning
 * PayloadDef, and subclasses implement writing, reading, size, text output and naming. The static
 * logger is shared by all subclasses.
 */
package com.welrator.payload;

import com.welrator.logger.LoggerOld;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 
 * <br><br>Описание: Описание сериализуемого члена<br><br>
 *
 */
public abstract class PayloadMemberDef  {

    /**
     * Объект логирования
     */
    protected static final LoggerOld log = LoggerOld.getLogger(PayloadMemberDef.class);
    
    /**
     * Описание сериализуемого объекта
     */
    protected PayloadDef payloadDef;

    /**
     * Конструктор
     */
    protected PayloadMemberDef() {
        // payloadDef stays null until link is called.
        this.payloadDef = null;
    }
    
    protected void link(PayloadDef payloadDef) {
        this.payloadDef = payloadDef;
    }
    
    /**
     * Does nothing by default. A subclass may override it to adjust the payload before write runs.
     */
    protected void prepareToWrite(Payload payload) {
    }
    
    protected abstract void write(Payload payload, DataOutput dos) throws IOException;

    protected abstract int read(DataInput dis, int available, Payload rootPayload, Payload payload) throws IOException;

    protected abstract int getSize(Payload payload);
    
    protected abstract String toString(Payload payload);
    
    protected abstract String getName();
}
