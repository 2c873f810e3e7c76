package com.welrator.eibbus;

import com.welrator.eibbus.data.EibData;
import com.welrator.eibbus.spi.emi.LPDU;
import com.welrator.payload.Payload;
import com.welrator.logger.LoggerOld;

import java.io.IOException;

/**
 * EIB/KNX Bus Connection base interface
 *
 */
public interface EibConnection {

	// EIB/KNX Connection logging
	public final static LoggerOld log = LoggerOld.getLogger(EibConnection.class);

	/**
	 * Get EIB connection status
	 *
	 */
	public boolean isConnected();

	/**
	 * Close EIB connection
	 *
	 */
	public void close();

	/**
	 * Get EIB interface to which this connection is connected on
	 * @return EIB interface instance
	 */
	public EibInterface getInterface();

	// EIB/KNX Connection modes
	public final static int MODE_UNKNOWN = 0;
	/**
	 * Mode codes run 1 to 4 after MODE_UNKNOWN at 0, so valid codes form the range 0..MODE_MAX.
	 */
	public final static int MODE_BUSMON = 1;
	public final static int MODE_LINK = 2;
	public final static int MODE_TRANSPORT = 3;
	public final static int MODE_APPLICATION = 4;
	/**
	 * MODE_MAX is the highest code, not a count. It equals MODE_APPLICATION and must be moved up
	 * if a mode is added after it.
	 */
	public final static int MODE_MAX = 4;

	/**
	 * Get active mode
	 * @return active mode for EIB connection
	 */
	public int getActiveMode();

	/**
	 * Set active mode for EIB connection
	 * @param mode - mode to set (MODE_XXX)
	 * @return true if new mode is accepted and set
	 */
	public boolean setActiveMode(int mode);

	/**
	 * Get EIB/KNX connection program mode state
	 *
	 * @return program mode is active
	 */
	public boolean getProgramMode();

	/**
	 * Set EIB/KNX connection program mode
	 *
	 * @param enabled - set program mode active (if true)
	 * @return true if program mode is accepted and set
	 */
	public boolean setProgramMode(boolean enabled);

	// EIB/KNX Bus status
	public final static int BUS_STATUS_ON = 1;
	/**
	 * Off is zero and unknown is -1, so testing status != 0 alone would treat an unknown bus as
	 * on.
	 */
	public final static int BUS_STATUS_OFF = 0;
	public final static int BUS_STATUS_UNKNOWN = -1;

	/**
	 * Get EIB/KNX Bus status (ON,OFF,UNKNOWN)
	 *
	 * @return Bus status
	 */
	public int getBusStatus();

	// Connection EMI types
	public final static int EMI_TYPE_NONE = 0;
	/**
	 * Only types 1 to 3 have a mask bit. NONE and UNKNOWN are never members of the set returned by
	 * getSupportedEmiTypes.
	 */
	public final static int EMI_TYPE_EMI1 = 1;
	public final static int EMI_TYPE_EMI2 = 2;
	public final static int EMI_TYPE_cEMI = 3;
	/**
	 * Never build a mask from NONE or UNKNOWN. Java shifts by the low five bits only, so 1 << -1
	 * is Integer.MIN_VALUE and 1 << -2 is 1 << 30.
	 */
	public final static int EMI_TYPE_UNKNOWN = -1;
	/**
	 * Type n maps to bit n-1, so EMI1 is 1, EMI2 is 2 and cEMI is 4. EMI1 and cEMI together give
	 * 5. A new type needs the next number to get its own bit.
	 */
	public final static int EMI_MASK_EMI1 = 1 << (EMI_TYPE_EMI1 - 1);
	public final static int EMI_MASK_EMI2 = 1 << (EMI_TYPE_EMI2 - 1);
	public final static int EMI_MASK_cEMI = 1 << (EMI_TYPE_cEMI - 1);

	/**
	 * Get currently active EMI type for EIB interface
	 *
	 * @return Active EMI type
	 */
	public int getActiveEmiType();

	/**
	 * Set current active EMI type for EIB interface
	 *
	 * @param emiType EMI type (EMI_TYPE_xxx)
	 * @return operation status
	 */
	public boolean setActiveEmiType(int emiType);

	/**
	 * Get all supported EMI types by EIB interface
	 *
	 * @return EMI types in mask (EMI_MASK_xxx)
	 */
	public int getSupportedEmiTypes();

	/**
	 * Return KNX Manufacturer code
	 *
	 * @return KNX Manufacturer code
	 */
	public int getKnxManufacturerCode();

	/**
	 * Get local EIB/KNX address assigned to this device
	 *
	 * @return EIB/KNX Address (can be null if not assigned)
	 */
	public EibAddr getLocalAddress();

	/**
	 * Set local EIB/KNX address to be assigned to this device
	 *
	 * @param addr EIB/KNX Address (can be null for removing assignment)
	 * @param store Request EIB interface to store address in FLASH or Bios
	 */
	public void setLocalAddress(EibAddr addr, boolean store) throws IOException;

	/**
	 * Set physical transmission rate
	 *
	 * @param rate Transmission rate to set
	 */
	public void setTransmissionRate(int rate);

	/**
	 * Set time between two consecutively sent messages
	 *
	 * @param ms - milliseconds between verifying the prescence of another frame on the bus
	 */
	public void setSendDelay(long ms);

	/**
	 * Set max minimum time the bus has to be free before a message can be sent. If the time is reached a message is sent immediately
	 *
	 * @param ms - milliseconds bus has to be silent before a message can be sent
	 */
	public void setSendAfterSilence(long ms);

	/**
	 * Send packet to EIB/KNX, specify if packet have to be confirmed after sent
	 *
	 * @param payload -- Payload to send
	 * @param confirm -- True if ned to wait packet confirmation
	 */
	public void send(Payload payload, boolean confirm) throws IOException;

	/**
	 * Simulate packet receive
	 *
	 * @param src -- Sourcec object
	 * @param packet -- Packet
	 * @return -- True if packet has dispatched without any IO errors
	 */
	public boolean simulateReceive(Object src, Payload packet);

	/**
	 * Add new raw packet receive handler (add at end)
	 *
	 * @param handler
	 */
	public void addRawHandler(HandlerRaw handler);

	/**
	 * Remove raw packets receive handler
	 *
	 * @param handler
	 */
	public void removeRawHandler(HandlerRaw handler);

	/**
	 * Add new bus monitor receive handler
	 *
	 * @param handler
	 */
	public void addBusmonHandler(HandlerBusmon handler);

	/**
	 * Remove bus monitor receive handler
	 *
	 * @param handler
	 */
	public void removeBusmonHandler(HandlerBusmon handler);

	/**
	 * Add new EIB/KNX Data Frame receive handler
	 *
	 * @param handler
	 */
	public void addDataHandler(HandlerData handler);

	/**
	 * Remove EIB/KNX Data Frame receive handler
	 *
	 * @param handler
	 */
	public void removeDataHandler(HandlerData handler);

	/**
	 * Read value of U-interface
	 *
	 * @param id Value ID
	 * @param data See EIB-Coredocs
	 * @param offset See EIB-Coredocs
	 * @param len See EIB-Coredocs
	 * @return See EIB-Coredocs
	 */
	public int U_Value_Read(int id, byte[] data, int offset, int len) throws IOException;

	/**
	 * Read value flags of U-interface
	 *
	 * @param id Value ID
	 * @return See EIB Coredocs
	 * @throws IOException
	 */
	public int U_Flags_Read(int id) throws IOException;

	/**
	 * Write value flags to U-interface
	 *
	 * @param id Value ID
	 * @param flags See EIB Coredocs
	 * @param data See EIB Coredocs
	 * @param offset See EIB Coredocs
	 * @param len See EIB Coredocs
	 * @throws IOException
	 */
	public void U_Value_Write(int id, int flags, byte[] data, int offset, int len) throws IOException;

	/**
	 * Write value to PEI interface
	 *
	 * @param id Value ID
	 * @param data See EIB Coredocs
	 * @param offset See EIB Coredocs
	 * @param len See EIB Coredocs
	 * @throws IOException
	 */
	public void PC_SET_VAL(int id, byte[] data, int offset, int len) throws IOException;

	/**
	 * Write byte value to PEI interface
	 *
	 * @param id Value ID
	 * @param value Byte to write
	 * @throws IOException
	 */
	public void PC_SET_VAL_Byte(int id, int value) throws IOException;

	/**
	 * Write word value to PEI interface
	 *
	 * @param id Value ID
	 * @param value Word to write
	 * @throws IOException
	 */
	public void PC_SET_VAL_Word(int id, int value) throws IOException;

	/**
	 * Read value from PEI interface
	 *
	 * @param id Value ID
	 * @param data See EIB Coredocs
	 * @param offset See EIB Coredocs
	 * @param size See EIB Coredocs
	 * @return See EIB Coredocs
	 * @throws IOException
	 */
	public int PC_GET_VAL(int id, byte[] data, int offset, int size) throws IOException;

	/**
	 * Read byte value from PEI interface
	 *
	 * @param id Value ID
	 * @throws IOException
	 */
	public int PC_GET_VAL_Byte(int id) throws IOException;

	/**
	 * Read word value from PEI interface
	 *
	 * @param id Value ID
	 * @throws IOException
	 */
	public int PC_GET_VAL_Word(int id) throws IOException;

	/**
	 * Send EIB/KNX EMI L-Data to source or destination address
	 *
	 * @param dst -- Destination EIB address
	 * @param apci - application layer command (APCI.XXX)
	 * @param data - EIB/KNX Data
	 * @return -- True if packet has sent successfully
	 * @throws IOException
	 */
	public boolean L_Data(EibAddr dst, int apci, EibData data) throws IOException;

	/**
	 * Send permanent EIB/KNX packet to source or destination address
	 *
	 * @param dst -- Destination address
	 * @param apci - application layer command (APCI.XXX)
	 * @param smallData -- data carried in the APCI byte, or -1 for none
	 * @param data -- Frame data
	 * @param offset -- Data offset in data field
	 * @param length -- Data length in data field
	 * @return -- True if packet has sent successfully
	 * @throws IOException
	 */
	public boolean L_Data(EibAddr dst, int apci, int smallData, byte[] data, int offset, int length) throws IOException;

	/**
	 * Send L-Data LPDU to source or destination address
	 *
	 * @param lpdu -- EMI LPDU instance
	 * @return -- True if packet has sent successfully
	 * @throws IOException
	 */
	public boolean L_Data(LPDU lpdu) throws IOException;

	/**
	 * Send EIB/KNX value write
	 *
	 * @param dst -- Destination EIB address
	 * @param data - EIB/KNX Data
	 * @return -- True if packet has sent successfully
	 * @throws IOException
	 */
	public boolean groupValueWrite(EibAddr dst, EibData data) throws IOException;

	/**
	 * Send EIB/KNX value read request
	 *
	 * @param dst -- Destination EIB address
	 * @return -- True if packet has sent successfully
	 * @throws IOException
	 */
	public boolean groupValueReadRequest(EibAddr dst) throws IOException;

	/**
	 * Connect to destination node
	 *
	 * @param dst Destination address
	 * @param deviceConnection If true connect to device connection
	 * @return DeviceConnection instance
	 */
	public DeviceConnection connectToDevice(EibAddr dst, boolean deviceConnection) throws IOException;

}
