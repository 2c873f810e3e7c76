/*
 * Chooses which nested payload definition fills a member from one or two int switch members of the
 * same payload, each CaseDef pairing match constants with a PayloadDef, or with null for no child.
 * Linking resolves the switch members, rejects equal cases and sorts them. When every case names a
 * different definition, it also builds a reverse map from definition to case. Reading derives the
 * case from switch values already read and swaps the child instance to match. Preparing to write
 * goes the other way, setting the switch members from the child's definition, and writing
 * delegates to the child itself.
 */
package com.welrator.payload;

import com.welrator.logger.LoggerOld;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Switch
 */
public class FieldSwitch extends PayloadFieldDef {
    protected final static LoggerOld log = LoggerOld.getLogger(FieldSwitch.class);

    /**
     * Names of the switch members; the second is null when the three-argument constructor is used.
     */
    protected String switchVarName1;
    protected Field switchField1 = null;
    protected String switchVarName2;
    protected Field switchField2 = null;
    /**
     * Built in link only when the inverse mapping is possible and null otherwise. prepareToWrite
     * uses this to choose between setting and merely checking the switch members.
     */
    protected HashMap inverse = null;           // HashMap <PayloadDef, CaseDef>
    /**
     * The case whose payloadDef is null, filled only while building inverse.
     */
    protected CaseDef inverse0 = null;          // NULL-case
    /**
     * Sorted in place by link, so the array passed to the constructor is reordered.
     */
    protected CaseDef[] cases;

    /**
     * With a single switch member, link resolves only that one and the second switch value reads
     * as 0 everywhere.
     */
    public FieldSwitch(String memberName, String switchVarName, CaseDef[] cases) {
        super(memberName);
        this.switchVarName1 = switchVarName;
        this.switchVarName2 = null;
        this.cases = cases;
    }

    public FieldSwitch(String memberName, String switchVarName1, String switchVarName2, CaseDef[] cases) {
        super(memberName);
        this.switchVarName1 = switchVarName1;
        this.switchVarName2 = switchVarName2;
        this.cases = cases;
    }

    @Override
    protected void link(PayloadDef payloadDef) {
        super.link(payloadDef);

        try {
            // Switch members are looked up as public fields of the payload class; a missing or
            // non-public one fails linking with a NullPointerException.
            this.switchField1 = payloadDef.getPayloadClass().getField(switchVarName1);
        } catch (NoSuchFieldException nsfe) {
            String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + "! No Such Field '" + switchVarName1 + "' ... please Check Source!";
            log.error(msg, nsfe);
            throw new NullPointerException(msg);
        }
        if (!Modifier.isPublic(switchField1.getModifiers())) {
            String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + "! Field '" + switchVarName1 + "' is not PUBLIC! ... please Check Source!";
            log.error(msg);
            throw new NullPointerException(msg);
        }

        if (switchVarName2 != null) {
            try {
                this.switchField2 = payloadDef.getPayloadClass().getField(switchVarName2);
            } catch (NoSuchFieldException nsfe) {
                String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + "! No Such Field '" + switchVarName2 + "' ... please Check Source!";
                log.error(msg, nsfe);
                throw new NullPointerException(msg);
            }
            if (!Modifier.isPublic(switchField2.getModifiers())) {
                String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + "! Field '" + switchVarName2 + "' is not PUBLIC! ... please Check Source!";
                log.error(msg);
                throw new NullPointerException(msg);
            }
        }

        // проверка на уникальность
        for (int i = 0; i < cases.length - 1; i++) {
            // The pairwise pass both rejects cases that compareTo reports equal and sorts them:
            // when cases[i] compares below a later case the two are swapped, so each position ends
            // with the greatest of the rest. The result is descending order, which matters because
            // _find(int, int) returns the first match. For example, with C < A < B, the input [A,
            // B, C] becomes [B, A, C].
            if (cases[i] == null) {
                String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + "! case " + i + " is null! ... please Check Source!";
                log.error(msg);
                throw new NullPointerException(msg);
            }
            for (int j = i + 1; j < cases.length; j++) {
                int compare = cases[i].compareTo(cases[j]);
                if (compare == 0) {
                    String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + "! Field '" + fieldName + "' contains equal cases (" + cases[i].toString() + "==" + cases[j].toString() + ")! ... please Check Source!";
                    log.error(msg);
                    throw new NullPointerException(msg);
                }
                // отсортируем...
                if (compare < 0) {
                    CaseDef tmp = cases[i];
                    cases[i] = cases[j];
                    cases[j] = tmp;
                }
            }
        }

        // обратное преобразование возможно, только если все payloadDef различны
        boolean inv = true;
        // Two cases with equal payloadDefs, or both null, make the inverse impossible. The break
        // leaves only the inner loop, and the check below ends the outer one.
        for (int i = 0; i < cases.length - 1; i++) {
            PayloadDef def1 = cases[i].payloadDef;
            for (int j = i + 1; j < cases.length; j++) {
                PayloadDef def2 = cases[j].payloadDef;
                if (def1 != null) {
                    if (def1.equals(def2)) {
                        inv = false;
                        if (log.isDebugEnabled()) {
                            log.debug("INV Trans fail on: " + def1 + "==" + def2);
                        }
                        break;
                    }
                } else {
                    if (def2 == null) {
                        inv = false;
                        if (log.isDebugEnabled()) {
                            log.debug("INV Trans fail on: null==null");
                        }
                        break;
                    }
                }
            }
            if (!inv) {
                break;
            }
        }

        if (inv) {
            // Each non-null definition maps to its case and the null case goes to inverse0. For
            // example, cases for X, Y and null give inverse {X, Y} plus inverse0 set to the third
            // case.
            inverse = new HashMap(cases.length);
            for (int i = 0; i < cases.length; i++) {
                PayloadDef def = cases[i].payloadDef;
                if (def != null) {
                    inverse.put(def, cases[i]);
                } else {
                    inverse0 = cases[i];
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Switch in PayloadDef=" + payloadDef.getPayloadName() + "." + fieldName + " (" + switchVarName1 + ", " + switchVarName2 + ") {");
            for (int i = 0; i < cases.length; i++) {
                log.debug("  " + cases[i].toString());
            }
            if (inv) {
                log.debug("  INV mode is ON!");
            } else {
                log.debug("  INV mode is IMPOSIBLE!");
            }
            log.debug("}");
        }
    }

    @Override
    protected int getSize(Payload payload) {
        // With no instance -1 is returned. Otherwise the child's own definition measures it, so
        // the size follows whichever case is current, and a null child is 0.
        if (payload == null) {
            return -1;
        }
        try {
            Payload p = (Payload) field.get(payload);
            if (p == null) {
                return 0;
            }

            return p.getDef().getSize(p);
        } catch (IllegalAccessException iae) {
            String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!";
            log.error(msg, iae);
            throw new NullPointerException(msg);
        }
    }

    private final CaseDef _find(Payload data) {
        // Reverse lookup by the child's definition: a null child maps to inverse0, and without an
        // inverse map no case is found.
        if (data == null) {
            return inverse0;
        }
        if (inverse != null) {
            return (CaseDef) inverse.get(data.getDef());
        }
        return null;
    }

    private final CaseDef _find(int switch1, int switch2) {
        // The first match in sorted order wins. A case with const1 must match switch1 and, if it
        // also has const2, switch2 too. A case with only const2 matches on switch2, and a case
        // with neither constant never matches.
        for (int i = 0; i < cases.length; i++) {
            CaseDef def = cases[i];
            if (def.const1 != null) {
                if (def.const1.isSet(switch1)) {
                    if (def.const2 == null) {
                        return def;
                    } else {
                        if (def.const2.isSet(switch2)) {
                            return def;
                        }
                    }
                }
            } else {
                if (def.const2 != null) {
                    if (def.const2.isSet(switch2)) {
                        return def;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
        // Switch values are taken from the same payload instance, so those members must already
        // hold their decoded values when this member is read; an unset second switch reads as 0.
        int switch1 = 0;
        try {
            if (switchField1 != null) {
                switch1 = switchField1.getInt(payload);
            }
        } catch (IllegalAccessException iae) {
            String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + switchVarName1 + " Illegal Access!";
            log.error(msg, iae);
            throw new NullPointerException(msg);
        }

        int switch2 = 0;
        try {
            if (switchField2 != null) {
                switch2 = switchField2.getInt(payload);
            }
        } catch (IllegalAccessException iae) {
            String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + switchVarName2 + " Illegal Access!";
            log.error(msg, iae);
            throw new NullPointerException(msg);
        }

        CaseDef cd = _find(switch1, switch2);
        // No matching case is treated as a data error, reported as IOException rather than the
        // NullPointerException used for definition problems.
        if (cd == null) {
            if (log.isDebugEnabled()) {
                log.debug("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", switch fields=[" + switchVarName1 + "=" + switch1 + ":" + switchVarName2 + "=" + switch2 + "] not match any CaseDef for field=" + fieldName);
            }
            throw new IOException("Protocol read error: PayloadDef=" + payloadDef.getPayloadName() + " not match any CaseDef for field=" + fieldName);
        }

        try {
            Payload p = (Payload) field.get(payload);

            // The existing child is reconciled with the chosen case: one is created when missing,
            // released and cleared when the case has no definition, and released and replaced when
            // its definition differs. A child of the right definition is reused.
            if (p == null) {
                if (cd.payloadDef != null) {
                    p = cd.payloadDef.getPayload();
                    field.set(payload, p);
                }
            } else if (cd.payloadDef == null) {
                field.set(payload, null);

                p.release();
                p = null;
            } else if (!cd.payloadDef.equals(p.getDef())) {
                p.release();
                p = cd.payloadDef.getPayload();
                field.set(payload, p);
            }

            if (p == null) {
                // A case without a definition consumes no bytes.
                return 0;
            } else {
                // As in FieldPayload, the instance returned by read is stored and its size is
                // reported.
                p = cd.payloadDef.read(in, available, payload, p);
                field.set(payload, p);
                return cd.payloadDef.getSize(p);
            }
        } catch (IllegalAccessException iae) {
            String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!";
            log.error(msg, iae);
            throw new NullPointerException(msg);
        }
    }

    @Override
    public void prepareToWrite(Payload payload) {
        Payload p = null;
        try {
            // The child is prepared through its own definition before the switch members are
            // derived from it.
            p = (Payload) field.get(payload);
            if (p != null) {
                p.getDef().prepareToWrite(p);
            }
        } catch (IllegalAccessException iae) {
            String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!";
            log.error(msg, iae);
            throw new NullPointerException(msg);
        }
        if (inverse != null) {
            // With the inverse map, the child's definition picks the case. Each switch member
            // named by that case is then rewritten through setTo, which receives the current value
            // and returns the new one. For example, a child built from Y selects Y's case, whose
            // constants update switch1 and switch2.
            CaseDef cd = _find(p);
            if (cd == null) {
                String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Not Found inverse SWITCH Transform! Check CaseDef's!";
                log.error(msg);
                throw new NullPointerException(msg);
            }
            // установки всех switch-полей
            try {
                if (cd.const1 != null && switchField1 != null) {
                    int v = switchField1.getInt(payload);
                    v = cd.const1.setTo(v);
                    switchField1.setInt(payload, v);
                }
            } catch (IllegalAccessException iae) {
                String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + switchVarName1 + " Illegal Access!";
                log.error(msg, iae);
                throw new NullPointerException(msg);
            }
            try {
                if (cd.const2 != null && switchField2 != null) {
                    int v = switchField2.getInt(payload);
                    v = cd.const2.setTo(v);
                    switchField2.setInt(payload, v);
                }
            } catch (IllegalAccessException iae) {
                String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + switchVarName2 + " Illegal Access!";
                log.error(msg, iae);
                throw new NullPointerException(msg);
            }
        } else {
            // Without an inverse map the switch members cannot be derived, so they are only
            // checked, and only when debug logging is on. The case they select must agree with the
            // child on null versus present and on definition; with debug off nothing is checked.
            if (log.isDebugEnabled()) {
                int switch1 = 0;
                try {
                    if (switchField1 != null) {
                        switch1 = switchField1.getInt(payload);
                    }
                } catch (IllegalAccessException iae) {
                    String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + switchVarName1 + " Illegal Access!";
                    log.error(msg, iae);
                    throw new NullPointerException(msg);
                }

                int switch2 = 0;
                try {
                    if (switchField2 != null) {
                        switch2 = switchField2.getInt(payload);
                    }
                } catch (IllegalAccessException iae) {
                    String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + switchVarName2 + " Illegal Access!";
                    log.error(msg, iae);
                    throw new NullPointerException(msg);
                }

                CaseDef cd = _find(switch1, switch2);
                if (cd == null) {
                    String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", switch fields=[" + switchVarName1 + ":" + switchVarName2 + "] not match any CaseDef for field=" + fieldName;
                    log.error(msg);
                    throw new NullPointerException(msg);
                } else {
                    if (cd.payloadDef == null && p != null) {
                        String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", switch fields=[" + switchVarName1 + ":" + switchVarName2 + "] match NULL for field=" + fieldName + ", but field is NOT NULL!";
                        log.error(msg);
                        throw new NullPointerException(msg);
                    } else if (cd.payloadDef != null && p == null) {
                        String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", switch fields=[" + switchVarName1 + ":" + switchVarName2 + "] match Not Null for field=" + fieldName + ", but field is NULL!";
                        log.error(msg);
                        throw new NullPointerException(msg);
                    } else if (cd.payloadDef != null && !cd.payloadDef.equals(p.getDef())) {
                        String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", switch fields=[" + switchVarName1 + ":" + switchVarName2 + "] match CaseDef, but field=" + fieldName + " Definition are not SAME!";
                        log.error(msg);
                        throw new NullPointerException(msg);
                    }
                }
            }
        }
    }

    @Override
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            Payload p = (Payload) field.get(payload);

            // A null child writes nothing; otherwise the child's own write is used, with no case
            // lookup.
            if (p == null) {
                return;
            }

            p.write(out);
        } catch (IllegalAccessException iae) {
            String msg = "BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!";
            log.error(msg, iae);
            throw new NullPointerException(msg);
        }
    }
}
