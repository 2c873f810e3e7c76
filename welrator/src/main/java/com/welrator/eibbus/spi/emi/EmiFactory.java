/*
 * Maps numeric EMI message ids to their names and to the message codes used in the EMI1, EMI2 and
 * cEMI formats, and maps codes back to ids. During class initialization each entry of the
 * definitions array registers itself into an id-indexed table and into one code-indexed table per
 * format, rejecting duplicates. After that the tables are only read. getEmiCode and
 * getEmiName(int) look up by id, getEmiId looks up by format and code, and getEmiName(int, int)
 * chains the two. Everything is static, so the tables are shared by all callers.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.EibConnection;
import com.welrator.payload.PayloadDef;

public class EmiFactory {

    /**
     * No instances are made; every member is static.
     */
    private EmiFactory() {
    }

    /**
     * One row of the mapping. Constructing it registers it at once, so building the definitions
     * array is what fills the lookup tables.
     */
    private static class EmiDef {

        /**
         * Also serves as the index into byIDs, so it must lie within that array's bounds.
         */
        protected int emiId;
        protected String name;
        /**
         * Message code in each format. A value of 0 means the message has no code in that format
         * and is left out of that format's table.
         */
        protected int emi1;
        protected int emi2;
        protected int cemi;
        protected PayloadDef emiFactory = null;

        protected EmiDef(int emiId,
                         String name,
                         int emi1,
                         int emi2,
                         int cemi,
                         PayloadDef factory) {
            this.emiId = emiId;
            this.name = name;
            this.emi1 = emi1;
            this.emi2 = emi2;
            this.cemi = cemi;
            this.emiFactory = factory;
            // Because registration happens in the constructor, building a second EmiDef with an id
            // that is already taken throws.
            registerDef(this);
        }
    }
    /**
     * Dense ids 1 to 72, used as indices into byIDs. They are independent of the wire codes, which
     * differ per format: L_Data_con is id 4 but code 0x4e in EMI1 and 0x2e in EMI2.
     */
    public final static int L_Busmon_ind = 1;
    public final static int L_PlainData_req = 2;
    public final static int L_Data_req = 3;
    public final static int L_Data_con = 4;
    public final static int L_Data_ind = 5;
    public final static int L_PoolData_req = 6;
    public final static int L_PoolData_con = 7;
    public final static int N_DataIndividual_req = 8;
    public final static int N_DataIndividual_con = 9;
    public final static int N_DataIndividual_ind = 10;
    public final static int N_DataGroup_req = 11;
    public final static int N_DataGroup_con = 12;
    public final static int N_DataGroup_ind = 13;
    public final static int N_DataBroadcast_req = 14;
    public final static int N_DataBroadcast_con = 15;
    public final static int N_DataBroadcast_ind = 16;
    public final static int N_PoolData_req = 17;
    public final static int N_PoolData_con = 18;
    public final static int T_Connect_req = 19;
    public final static int T_Connect_con = 20;
    public final static int T_Connect_ind = 21;
    public final static int T_Disconnect_req = 22;
    public final static int T_Disconnect_con = 23;
    public final static int T_Disconnect_ind = 24;
    public final static int T_DataConnected_req = 25;
    public final static int T_DataConnected_con = 26;
    public final static int T_DataConnected_ind = 27;
    public final static int T_DataGroup_req = 28;
    public final static int T_DataGroup_con = 29;
    public final static int T_DataGroup_ind = 30;
    public final static int T_DataBroadcast_req = 31;
    public final static int T_DataBroadcast_con = 32;
    public final static int T_DataBroadcast_ind = 33;
    public final static int T_DataIndividual_req = 34;
    public final static int T_DataIndividual_con = 35;
    public final static int T_DataIndividual_ind = 36;
    public final static int T_PoolData_req = 37;
    public final static int T_PoolData_con = 38;
    public final static int M_Connect_req = 39;
    public final static int M_Connect_con = 40;
    public final static int M_Connect_ind = 41;
    public final static int M_Disconnect_req = 42;
    public final static int M_Disconnect_con = 43;
    public final static int M_Disconnect_ind = 44;
    public final static int M_UserDataConnected_req = 45;
    public final static int M_UserDataConnected_con = 46;
    public final static int M_UserDataConnected_ind = 47;
    public final static int A_DataGroup_req = 48;
    public final static int A_DataGroup_con = 49;
    public final static int A_DataGroup_ind = 50;
    public final static int M_UserDataIndividual_req = 51;
    public final static int M_UserDataIndividual_con = 52;
    public final static int M_UserDataIndividual_ind = 53;
    public final static int A_PoolData_req = 54;
    public final static int A_PoolData_con = 55;
    public final static int M_InterfaceObjData_req = 56;
    public final static int M_InterfaceObjData_con = 57;
    public final static int M_InterfaceObjData_ind = 58;
    public final static int U_ValueRead_req = 59;
    public final static int U_ValueRead_con = 60;
    public final static int U_FlagsRead_req = 61;
    public final static int U_FlagsRead_con = 62;
    public final static int U_Event_ind = 63;
    public final static int U_ValueWrite_req = 64;
    public final static int U_UserData = 65;
    public final static int PC_SetValue_req = 66;
    public final static int PC_GetValue_req = 67;
    public final static int PC_GetValue_con = 68;
    public final static int PEI_Identify_req = 69;
    public final static int PEI_Identify_con = 70;
    public final static int PEI_Switch_req = 71;
    public final static int TM_Timer_ind = 72;

    // lookup tables must exist before the definitions below register themselves
    private static final EmiDef[] byIDs = new EmiDef[255];  // index is id
    /**
     * One slot per byte value 0 to 255, indexed directly by message code.
     */
    private static final EmiDef[] byEMI1 = new EmiDef[256];
    private static final EmiDef[] byEMI2 = new EmiDef[256];
    private static final EmiDef[] byCEMI = new EmiDef[256];

    /**
     * Entries register in array order while this initializer runs. A duplicate id, or a repeated
     * non-zero code within one format, throws, and Java turns that into an
     * ExceptionInInitializerError when the class is initialized. An id constant without an entry
     * here is unknown to every lookup.
     */
    private static final EmiDef[] definitions = {
            new EmiDef(L_Busmon_ind, "L_Busmon.ind", 0x49, 0x2b, 0, null),
            new EmiDef(L_PlainData_req, "L_PlainData.req", 0x0, 0x10, 0, null),
            new EmiDef(L_Data_req, "L_Data.req", 0x11, 0x11, 0, null),
            new EmiDef(L_Data_con, "L_Data.con", 0x4e, 0x2e, 0, null),
            new EmiDef(L_Data_ind, "L_Data.ind", 0x0, 0x29, 0, null),
            new EmiDef(L_PoolData_req, "L_PoolData.req", 0x0, 0x13, 0, null),
            new EmiDef(L_PoolData_con, "L_PoolData.con", 0x0, 0x25, 0, null),


            new EmiDef(N_DataIndividual_req, "N_DataIndividual.req", 0x0, 0x21, 0, null),
            new EmiDef(N_DataIndividual_con, "N_DataIndividual.con", 0x0, 0x4e, 0, null),
            new EmiDef(N_DataIndividual_ind, "N_DataIndividual.ind", 0x0, 0x49, 0, null),
            new EmiDef(N_DataGroup_req, "N_DataGroup.req", 0x0, 0x22, 0, null),
            new EmiDef(N_DataGroup_con, "N_DataGroup.con", 0x0, 0x3e, 0, null),
            new EmiDef(N_DataGroup_ind, "N_DataGroup.ind", 0x0, 0x3a, 0, null),
            new EmiDef(N_DataBroadcast_req, "N_DataBroadcast.req", 0x0, 0x2c, 0, null),
            new EmiDef(N_DataBroadcast_con, "N_DataBroadcast.con", 0x0, 0x4f, 0, null),
            new EmiDef(N_DataBroadcast_ind, "N_DataBroadcast.ind", 0x0, 0x4d, 0, null),
            new EmiDef(N_PoolData_req, "N_PoolData.req", 0x0, 0x23, 0, null),
            new EmiDef(N_PoolData_con, "N_PoolData.con", 0x0, 0x35, 0, null),

            new EmiDef(T_Connect_req, "T_Connect.req", 0x23, 0x43, 0, null),
            new EmiDef(T_Connect_con, "T_Connect.con", 0x0, 0x86, 0, null),
            new EmiDef(T_Connect_ind, "T_Connect.ind", 0x43, 0x85, 0, null),
            new EmiDef(T_Disconnect_req, "T_Disconnect.req", 0x24, 0x44, 0, null),
            new EmiDef(T_Disconnect_con, "T_Disconnect.con", 0x0, 0x88, 0, null),
            new EmiDef(T_Disconnect_ind, "T_Disconnect.ind", 0x44, 0x87, 0, null),

            new EmiDef(T_DataConnected_req, "T_DataConnected.req", 0x21, 0x41, 0, null),
            new EmiDef(T_DataConnected_con, "T_DataConnected.con", 0x0, 0x8e, 0, null),
            new EmiDef(T_DataGroup_req, "T_DataGroup.req", 0x22, 0x32, 0, null),
            new EmiDef(T_DataGroup_ind, "T_DataGroup.ind", 0x4a, 0x7a, 0, null),
            new EmiDef(T_DataBroadcast_req, "T_DataBroadcast.req", 0x2c, 0x4c, 0, null),
            new EmiDef(T_DataBroadcast_con, "T_DataBroadcast.con", 0x0, 0x8f, 0, null),
            new EmiDef(T_DataBroadcast_ind, "T_DataBroadcast.ind", 0x4d, 0x8d, 0, null),
            new EmiDef(T_DataIndividual_req, "T_DataIndividual.req", 0x2a, 0x4a, 0, null),
            new EmiDef(T_DataIndividual_con, "T_DataIndividual.con", 0x0, 0x9c, 0, null),
            new EmiDef(T_DataIndividual_ind, "T_DataIndividual.ind", 0x42, 0x94, 0, null),
            new EmiDef(T_PoolData_req, "T_PoolData.req", 0x0, 0x33, 0, null),
            new EmiDef(T_PoolData_con, "T_PoolData.con", 0x0, 0x75, 0, null),

            new EmiDef(M_Connect_req, "M_Connect.req", 0x0, 0x0, 0, null),
            new EmiDef(M_Connect_con, "M_Connect.con", 0x0, 0x0, 0, null),
            new EmiDef(M_Connect_ind, "M_Connect.ind", 0x0, 0xd5, 0, null),
            new EmiDef(M_Disconnect_req, "M_Disconnect.req", 0x0, 0x0, 0, null),
            new EmiDef(M_Disconnect_con, "M_Disconnect.con", 0x0, 0x0, 0, null),
            new EmiDef(M_Disconnect_ind, "M_Disconnect.ind", 0x0, 0xd7, 0, null),

            new EmiDef(M_UserDataConnected_req, "M_UserDataConnected.req", 0x31, 0x82, 0, null),
            new EmiDef(M_UserDataConnected_con, "M_UserDataConnected.con", 0x0, 0xd1, 0, null),
            new EmiDef(A_DataGroup_req, "A_DataGroup.req", 0x0, 0x72, 0, null),
            new EmiDef(A_DataGroup_con, "A_DataGroup.con", 0x0, 0xee, 0, null),
            new EmiDef(A_DataGroup_ind, "A_DataGroup.ind", 0x0, 0xea, 0, null),
            new EmiDef(M_UserDataIndividual_req, "M_UserDataIndividual.req", 0x0, 0x81, 0, null),
            new EmiDef(M_UserDataIndividual_con, "M_UserDataIndividual.con", 0x0, 0xde, 0, null),
            new EmiDef(M_UserDataIndividual_ind, "M_UserDataIndividual.ind", 0x0, 0xd9, 0, null),
            new EmiDef(A_PoolData_req, "A_PoolData.req", 0x0, 0x73, 0, null),
            new EmiDef(A_PoolData_con, "A_PoolData.con", 0x0, 0xe5, 0, null),
            new EmiDef(M_InterfaceObjData_req, "M_InterfaceObjData.req", 0x0, 0x9a, 0, null),
            new EmiDef(M_InterfaceObjData_con, "M_InterfaceObjData.con", 0x0, 0xdc, 0, null),
            new EmiDef(M_InterfaceObjData_ind, "M_InterfaceObjData.ind", 0x0, 0xd4, 0, null),

            new EmiDef(U_ValueRead_req, "U_ValueRead.req", 0x35, 0x74, 0, null),
            new EmiDef(U_ValueRead_con, "U_ValueRead.con", 0x45, 0xe4, 0, null),
            new EmiDef(U_FlagsRead_req, "U_FlagsRead.req", 0x37, 0x7c, 0, null),
            new EmiDef(U_FlagsRead_con, "U_FlagsRead.con", 0x47, 0xec, 0, null),
            new EmiDef(U_ValueWrite_req, "U_ValueWrite.req", 0x36, 0x71, 0, null),
            new EmiDef(U_UserData, "U_UserData", 0x0, 0x0, 0, null),
            new EmiDef(PC_SetValue_req, "PC_SetValue.req", 0x46, 0xa6, 0, null),
            new EmiDef(PC_GetValue_req, "PC_GetValue.req", 0x4c, 0xac, 0, null),
            new EmiDef(PC_GetValue_con, "PC_GetValue.con", 0x4b, 0xab, 0, null),
            new EmiDef(PEI_Identify_req, "PEI_Identify.req", 0x0, 0xa7, 0, null),
            new EmiDef(PEI_Identify_con, "PEI_Identify.con", 0x0, 0xa8, 0, null),
            new EmiDef(PEI_Switch_req, "PEI_Switch.req", 0x0, 0xa9, 0, null),
            new EmiDef(TM_Timer_ind, "TM_Timer.ind", 0x0, 0xc1, 0, null)
    };

    /**
     * register an EmiDef, with checks for empty slots, assure that each emi message code
     * is register and uniquely.
     */
    private static void registerDef(EmiDef def) {
        // An id that is already taken means two rows share it; the message names both the new row
        // and the existing one.
        if (byIDs[def.emiId] != null)
            throw new NullPointerException("Duplicate EMI ID " + def.name + " id=" + def.emiId + " with name="
                    + byIDs[def.emiId].name);
        byIDs[def.emiId] = def;

        // Zero codes are skipped. Rows such as M_Connect.req, whose EMI1 and EMI2 codes are both
        // 0, sit only in byIDs: they can be found by id but never by code.
        if (def.emi1 != 0) {
            if (byEMI1[def.emi1] != null)
                throw new NullPointerException("Duplicate EMI1 code " + def.name + " id=" + def.emiId);
            byEMI1[def.emi1] = def;
        }

        if (def.emi2 != 0) {
            if (byEMI2[def.emi2] != null)
                throw new NullPointerException("Duplicate EMI2 code " + def.name + " id=" + def.emiId);
            byEMI2[def.emi2] = def;
        }

        if (def.cemi != 0) {
            if (byCEMI[def.cemi] != null)
                throw new NullPointerException("Duplicate cEMI code " + def.name + " id=" + def.emiId);
            byCEMI[def.cemi] = def;
        }
    }
    /**
     * Upper bound checked by the id getters. It equals the highest id constant, so a new constant
     * above 72 is rejected by getEmiCode and getEmiName until this bound is raised.
     */
    public static final int MAX_ID = 72;


    /**
     * Returns the wire code of a message in the given format. For example,
     * getEmiCode(EMI_TYPE_EMI2, L_Data_req) gives 0x11, while the EMI1 code of L_Data_ind is 0.
     */
    public static int getEmiCode(int emiType, int emiId) {
        // Ids outside 1..MAX_ID are rejected before indexing byIDs, and the rejection is signalled
        // with NullPointerException.
        if (emiId < 1 || emiId > MAX_ID)
            throw new NullPointerException("BUG: emiId out of range!");
        EmiDef def = byIDs[emiId];
        // An id inside the range can still have no row, and that also throws.
        if (def == null)
            throw new NullPointerException("BUG: emiId=" + emiId + " is not registered!");

        if (emiType == EibConnection.EMI_TYPE_EMI1)
            return def.emi1;
        else if (emiType == EibConnection.EMI_TYPE_EMI2)
            return def.emi2;
        else if (emiType == EibConnection.EMI_TYPE_cEMI)
            return def.cemi;

        // A result of 0 is ambiguous: it means either that the message has no code in that format,
        // or that emiType matched none of the three constants.
        return 0;
    }


    /**
     * Reverse lookup from a format's wire code to the id. For example, getEmiId(EMI_TYPE_EMI1,
     * 0x4e) finds L_Data.con and returns 4. An unmapped code gives 0, which no id uses because ids
     * start at 1.
     */
    public static int getEmiId(int emiType, int emiCode) {
        // Code 0 is rejected because 0 marks "no code" in the tables, and 255 is the highest index
        // of the 256-slot arrays.
        if (emiCode < 1 || emiCode > 255)
            throw new NullPointerException("BUG: emiCode out of range!");
        EmiDef def = null;
        // There is no default branch, so an unrecognized emiType leaves def null and the method
        // returns 0.
        switch (emiType) {
            case EibConnection.EMI_TYPE_cEMI:
                def = byCEMI[emiCode];
                break;
            case EibConnection.EMI_TYPE_EMI1:
                def = byEMI1[emiCode];
                break;
            case EibConnection.EMI_TYPE_EMI2:
                def = byEMI2[emiCode];
                break;
        }
        if (def != null)
            return def.emiId;
        return 0;
    }


    /**
     * Name of a registered id; for example, 5 gives "L_Data.ind". It applies the same range and
     * registration checks as getEmiCode.
     */
    public static String getEmiName(int emiId) {
        if (emiId < 1 || emiId > MAX_ID)
            throw new NullPointerException("BUG: emiId out of range!");
        EmiDef def = byIDs[emiId];
        if (def == null)
            throw new NullPointerException("BUG: emiId=" + emiId + " is not registered!");
        return def.name;
    }

    /**
     * Decodes a received code to a name, e.g. EMI2 code 0x29 gives id 5 and then "L_Data.ind". It
     * returns "UNKNOWN" when getEmiId gives 0, but a code outside 1..255 still throws from
     * getEmiId.
     */
    public static String getEmiName(int emiType, int emiCode) {
        int id = getEmiId(emiType, emiCode);
        if (id > 0) return getEmiName(id);
        return "UNKNOWN";

    }


}
