/*
 * Holds application-layer service codes as 10-bit integer constants, tells which codes carry small
 * data in their low six bits and turns a code into a name for output. getSmallDataMask and
 * isSmallDataValid look only at the top four bits, so a code with data bits set is still
 * recognized. toString matches exact values first, then the two reserved ranges, then falls back
 * to a hex form. The class keeps no state and cannot be instantiated.
 */
package com.welrator.eibbus.spi.emi;

public final class APCI {
	/**
	 * Codes that are multiples of 0x40 differ only in their top four bits; the rest, from 0x2c1 to
	 * 0x2fe and 0x3c1 to 0x3e7, use all ten bits.
	 */
	public static final int GroupValueRead = 0x000;
	public static final int GroupValueResponse = 0x040;
	public static final int GroupValueWrite = 0x080;
	public static final int IndAddressWrite = 0x0c0;
	public static final int IndAddressRead = 0x100;
	public static final int IndAddressResponse = 0x140;
	public static final int IndAddressSerNumRead = 0x3dc;
	public static final int IndAddressSerNumResponse = 0x3dd;
	public static final int IndAddressSerNumWrite = 0x3de;
	public static final int ServiceInformationIndicationWrite = 0x3df;
	public static final int PropertyValueRead = 0x3d5;
	public static final int PropertyValueResponse = 0x3d6;
	public static final int PropertyValueWrite = 0x3d7;
	public static final int PropertyDescriptionRead = 0x3d8;
	public static final int PropertyDescriptionResponse = 0x3d9;
	public static final int LinkRead = 0x3e5;
	public static final int LinkResponse = 0x3e6;
	public static final int LinkWrite = 0x3e7;
	public static final int AdcRead = 0x180;
	public static final int AdcResponse = 0x1c0;
	public static final int MemoryRead = 0x200;
	public static final int MemoryResponse = 0x240;
	public static final int MemoryWrite = 0x280;
	public static final int UserMemoryRead = 0x2c0;
	public static final int UserMemoryResponse = 0x2c1;
	public static final int UserMemoryWrite = 0x2c2;
	public static final int UserMemoryBitWrite = 0x2c4;
	public static final int UserManufactInfoRead = 0x2c5;
	public static final int UserManufactInfoResponse = 0x2c6;
	/**
	 * Inclusive bounds of ranges that toString names by offset from the minimum rather than by
	 * exact match.
	 */
	public static final int UserReservedMIN = 0x2c7;
	public static final int UserReservedMAX = 0x2f7;
	public static final int UserManufactReservedMIN = 0x2f8;
	public static final int UserManufactReservedMAX = 0x2fe;
	public static final int DeviceDescriptorRead = 0x300;
	public static final int DeviceDescriptorResponse = 0x340;
	public static final int Restart = 0x380;
	public static final int RoutingTableOpen = 0x3c0;
	public static final int RoutingTableRead = 0x3c1;
	public static final int RoutingTableResponse = 0x3c2;
	public static final int RoutingTableWrite = 0x3c3;
	public static final int RouterMemoryRead = 0x3c8;
	public static final int RouterMemoryResponse = 0x3c9;
	public static final int RouterMemoryWrite = 0x3ca;
	public static final int RouterStatusRead = 0x3cd;
	public static final int RouterStatusResponse = 0x3ce;
	public static final int RouterStatusWrite = 0x3cf;
	public static final int MemoryBitWrite = 0x3d0;
	public static final int Authorize = 0x3d1;
	public static final int AuthorizeResponse = 0x3d2;
	public static final int KeyWrite = 0x3d3;
	public static final int KeyResponse = 0x3d4;
	public static final int DomainAddressWrite = 0x3e0;
	public static final int DomainAddressRead = 0x3e1;
	public static final int DomainAddressResponse = 0x3e2;
	public static final int DomainAddressSelectiveRead = 0x3e3;

	/**
	 * Private constructor; only the static members are used.
	 */
	private APCI() {
	}

	/**
	 * Masks off the low six bits with 0x3c0 and returns 0x3f when what remains is one of the seven
	 * listed services, else 0. Example: GroupValueWrite carrying value 1 is 0x081, masked to
	 * 0x080, giving 0x3f; GroupValueRead 0x000 and every code from 0x3c0 up give 0.
	 */
	public static final int getSmallDataMask(int apci) {
		switch (apci & 0x3c0) {
			case GroupValueResponse:
			case GroupValueWrite:
			case AdcResponse:
			case AdcRead:
			case MemoryRead:
			case MemoryResponse:
			case MemoryWrite:
				return 0x3f;
		}
		return 0;
	}

	/**
	 * True exactly when getSmallDataMask gives a nonzero mask.
	 */
	public static final boolean isSmallDataValid(int apci) {
		return getSmallDataMask(apci) > 0;
	}

	public static final String toString(int apci) {
		// Negative input returns null instead of a name.
		if (apci < 0) {
			return null;
		}
		// Exact match only: a code with small-data bits set, such as 0x081, matches no case and
		// ends as Unknown:0x81.
		switch (apci) {
			case GroupValueRead:
				return "GroupValueRead";
			case GroupValueResponse:
				return "GroupValueResponse";
			case GroupValueWrite:
				return "GroupValueWrite";
			case IndAddressWrite:
				return "IndAddressWrite";
			case IndAddressRead:
				return "IndAddressRead";
			case IndAddressResponse:
				return "IndAddressResponse";
			case IndAddressSerNumRead:
				return "IndAddressSerNumRead";
			case IndAddressSerNumResponse:
				return "IndAddressSerNumResponse";
			case IndAddressSerNumWrite:
				return "IndAddressSerNumWrite";
			case ServiceInformationIndicationWrite:
				return "ServiceInformationIndicationWrite";
			case PropertyValueRead:
				return "PropertyValueRead";
			case PropertyValueResponse:
				return "PropertyValueResponse";
			case PropertyValueWrite:
				return "PropertyValueWrite";
			case PropertyDescriptionRead:
				return "PropertyDescriptionRead";
			case PropertyDescriptionResponse:
				return "PropertyDescriptionResponse";
			case LinkRead:
				return "LinkRead";
			case LinkResponse:
				return "LinkResponse";
			case LinkWrite:
				return "LinkWrite";
			case AdcRead:
				return "AdcRead";
			case AdcResponse:
				return "AdcResponse";
			case MemoryRead:
				return "MemoryRead";
			case MemoryResponse:
				return "MemoryResponse";
			case MemoryWrite:
				return "MemoryWrite";
			case UserMemoryRead:
				return "UserMemoryRead";
			case UserMemoryResponse:
				return "UserMemoryResponse";
			case UserMemoryWrite:
				return "UserMemoryWrite";
			case UserMemoryBitWrite:
				return "UserMemoryBitWrite";
			case UserManufactInfoRead:
				return "UserManufactInfoRead";
			case UserManufactInfoResponse:
				return "UserManufactInfoResponse";
			case DeviceDescriptorRead:
				return "DeviceDescriptorRead";
			case DeviceDescriptorResponse:
				return "DeviceDescriptorResponse";
			case Restart:
				return "Restart";
			case RoutingTableOpen:
				return "RoutingTableOpen";
			case RoutingTableRead:
				return "RoutingTableRead";
			case RoutingTableResponse:
				return "RoutingTableResponse";
			case RoutingTableWrite:
				return "RoutingTableWrite";
			case RouterMemoryRead:
				return "RouterMemoryRead";
			case RouterMemoryResponse:
				return "RouterMemoryResponse";
			case RouterMemoryWrite:
				return "RouterMemoryWrite";
			case RouterStatusRead:
				return "RouterStatusRead";
			case RouterStatusResponse:
				return "RouterStatusResponse";
			case RouterStatusWrite:
				return "RouterStatusWrite";
			case MemoryBitWrite:
				return "MemoryBitWrite";
			case Authorize:
				return "Authorize";
			case AuthorizeResponse:
				return "AuthorizeResponse";
			case KeyWrite:
				return "KeyWrite";
			case KeyResponse:
				return "KeyResponse";
			case DomainAddressWrite:
				return "DomainAddressWrite";
			case DomainAddressRead:
				return "DomainAddressRead";
			case DomainAddressResponse:
				return "DomainAddressResponse";
			case DomainAddressSelectiveRead:
				return "DomainAddressSelectiveRead";
		}
		// Example: 0x2c9 is two above UserReservedMIN and returns UserReserved2; 0x2f8 returns
		// UserManufactReserved0.
		if (apci >= UserReservedMIN && apci <= UserReservedMAX) {
			return "UserReserved" + (apci - UserReservedMIN);
		}
		if (apci >= UserManufactReservedMIN && apci <= UserManufactReservedMAX) {
			return "UserManufactReserved" + (apci - UserManufactReservedMIN);
		}
		// Any other nonnegative value, such as 0x3ff, gives Unknown:0x3ff in lower-case hex
		// without padding.
		return "Unknown:0x" + Integer.toHexString(apci);
	}
}
