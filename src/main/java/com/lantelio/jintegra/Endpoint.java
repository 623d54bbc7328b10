/*
 * Holds an endpoint description made of up to 255 string bindings (protocol id plus value) and up
 * to 255 security bindings (authentication service, authorization service, principal), filled from
 * an NdrReader or by the add methods and written back with writeTo. A TCP binding's value becomes
 * the key, which alone drives equality, hashing, host name and port lookup. When a port has been
 * set with setPort and the separator search on the key finds nothing, the port is appended to the
 * key. nextTcpAddress and reset form a cursor over the TCP bindings.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

final class Endpoint implements Serializable {

    static final int ENCODED_PADDING = 13;
    static final int HEADER_LENGTH = 14;
    /**
     * Sizes all five parallel binding arrays; the reader constructor throws once a count reaches
     * it.
     */
    private static final int MAX_BINDINGS = 255;
	static final int MAX_PORT = 65535;
    static final int PROTOCOL_OFFSET = 18;
    static final int STRING_BINDING_HEADER = 12;
	static final int TCP_PROTOCOL_ID = 0x07;       // TCP/IP
    static final int UDP_PROTOCOL_ID = 0x08;
    static final int HTTP_PROTOCOL_ID = 0x1F;
    static final int LINE_FEED = 0x0A;
    static final int SHORT_LENGTH = 4;
	/**
	 * Number of filled slots in bindingTypes and bindingValues, which are parallel by index.
	 */
	private int bindingCount;
	private int[] bindingTypes;
	private String[] bindingValues;
	/**
	 * Cursor for nextTcpAddress; -1 places it before the first binding.
	 */
	private int currentIndex;
	private String key;
	/**
	 * -1 means no port has been set.
	 */
	private int port;
	/**
	 * Filled by the first toString call and returned as is on every later call.
	 */
	private String cachedString;
	private int[] securityAuthnSvcs;
	private int[] securityAuthzSvcs;
	/**
	 * Number of filled slots in the three parallel security arrays.
	 */
	private int securityCount;
    private String[] securityPrincipals;

	public String toString() {
		
		if (cachedString != null)
			return cachedString;
			
		cachedString = decodeString("");		
		for (int i=0; i<bindingCount; i++) {
			if (i != 0)
				cachedString += decodeString("");
			cachedString += decodeString("") + Integer.toHexString(bindingTypes[i]) + decodeString("") + bindingValues[i] + "";
		}

		cachedString += decodeString("");
		for (int i=0; i<securityCount; i++) {
			if (i != 0)
				cachedString += decodeString("");
			cachedString +=
				decodeString("")   +
				Integer.toHexString(securityAuthnSvcs[i])   +
				decodeString("")   +
				Integer.toHexString(securityAuthzSvcs[i])   +
				decodeString("")   +
				securityPrincipals[i]   +
				"";
		}
		cachedString += "";

		return cachedString;
	}
	
	/**
	 * Compares only the keys, so endpoints with the same key but different other bindings are
	 * equal, matching hashCode.
	 */
	public boolean equals(Object o) {
		Endpoint other = (Endpoint) o;
		if (other == null)
			return false;
		else 
			return key.equals(other.key);
	}

	public int hashCode() {
		return key.hashCode();
	}

	/**
	 * Makes the next nextTcpAddress call scan from index 0.
	 */
	void reset() {
		currentIndex = -1;
	}

    String nextTcpAddress() {
        // The bound is the array length, not bindingCount; unused slots keep type 0, which never
        // matches TCP, so they are skipped.
        for (currentIndex++; currentIndex < bindingValues.length; currentIndex++)
            if (bindingTypes[currentIndex] == TCP_PROTOCOL_ID) {
                String address = bindingValues[currentIndex];
                int addressPortSep = address.indexOf("");
                if (addressPortSep == -1)
                    return address;
                else
                    return address.substring(0, addressPortSep);
            }

        // No TCP binding remains; the cursor stays past the end, so further calls also return null
        // until reset.
        return null;
    }

	String getKey() {
		return key;
	}

	String getHostName() {
		// Without a TCP binding there is no key and so no host name.
		if (key == null) 
			return null;
			
        int addressPortSep = key.indexOf("");
        if (addressPortSep == -1)
            return key;
        else
            return key.substring(0, addressPortSep);
	}

	void setPort(int port) {
		this.port = port;
		if (key == null)
			return;
        if (key.indexOf("") == -1 && this.port != -1)
            key += "" + this.port + "";
	}

	/**
	 * Requires a key; a port part in the key wins, otherwise the stored port is used and an unset
	 * port (-1) throws.
	 */
	int getPort() {
        int addressPortSep = key.indexOf("");
        if (addressPortSep == -1) {
	        if (port == -1)
	            throw new RuntimeException(decodeString("") + this);
	        return port;
		} else {
	        int portCloseSep = key.indexOf("");
	        return Integer.parseInt(key.substring(addressPortSep + 1, portCloseSep));
		}
	}

	Endpoint() {
		cachedString = null;
		currentIndex = -1;
		port = -1;
		bindingCount = 0;
		bindingTypes = new int[MAX_BINDINGS];
		bindingValues = new String[MAX_BINDINGS];
		securityCount = 0;
		securityAuthnSvcs = new int[MAX_BINDINGS];
		securityAuthzSvcs = new int[MAX_BINDINGS];
        securityPrincipals = new String[MAX_BINDINGS];
	}

	/**
	 * Has no bound check, so a 256th call throws ArrayIndexOutOfBoundsException.
	 */
	void addSecurityBinding(int authnSvc, int authzSvc, String principal) {
		securityAuthnSvcs[securityCount] = authnSvc;
		securityAuthzSvcs[securityCount] = authzSvc;
		securityPrincipals[securityCount++] = principal;
	}

	void addStringBinding(int type, String value) {
		if (type == TCP_PROTOCOL_ID) {
			// Each TCP binding added replaces the key, so the last one added wins, unlike the
			// reader constructor.
			key = value;
            if (key.indexOf("") == -1 && this.port != -1)
                key += "" + this.port + "";
		}

		bindingTypes[bindingCount] = type;
		bindingValues[bindingCount++] = value;
	}

	Endpoint(NdrReader in) throws IOException {

		cachedString = null;
		currentIndex = -1;
		port = -1;
		bindingCount = 0;
		bindingTypes = new int[MAX_BINDINGS];
		bindingValues = new String[MAX_BINDINGS];
		securityCount = 0;
		securityAuthnSvcs = new int[MAX_BINDINGS];
		securityAuthzSvcs = new int[MAX_BINDINGS];
        securityPrincipals = new String[MAX_BINDINGS];

		in.startSection(decodeString(""));
		int stringBindingsPreamble = in.readUnsignedShort(decodeString(""), decodeString(""));
		int securityBindingsPreamble = in.readUnsignedShort(decodeString(""), decodeString(""));
		// Each preamble is doubled into a byte distance from the current position; with position 4
		// and a preamble of 10 the end is 4 + 20 - 2 = 22.
		int securityEnd = in.position() + stringBindingsPreamble * 2 - 2;
		int stringEnd = in.position() + securityBindingsPreamble * 2 - 3;

		while (in.position() < stringEnd - 2) {

			in.startSection(decodeString(""));

			bindingTypes[bindingCount] = in.readUnsignedShort(decodeString(""), decodeString(""));
			bindingValues[bindingCount] = in.readWideNullTerminatedString(decodeString(""));

			// Only the first TCP binding read becomes the key, and the cursor is set to it, so a
			// nextTcpAddress call without reset starts after that binding.
			if (bindingTypes[bindingCount] == TCP_PROTOCOL_ID &&
				key == null) {
				
				currentIndex = bindingCount;

				key = bindingValues[bindingCount];

                if (key.indexOf("") == -1 && this.port != -1)
                    key += "" + this.port + "";
			}

			// The count is raised before the check, so storing the 255th binding throws; at most
			// 254 are accepted.
			if (++bindingCount == MAX_BINDINGS)
				throw new RuntimeException(Messages.TOO_MANY_STRING_BINDINGS);

			in.endSection();
		}

		// Reads the value ending the string-binding list and discards it.
		in.readUnsignedShort(decodeString(""), decodeString(""));

		while (in.position() < securityEnd - 2) {
		    in.startSection(decodeString(""));

            securityAuthnSvcs[securityCount] =
				in.readUnsignedShort(decodeString(""), decodeString(""));
            securityAuthzSvcs[securityCount] =
				in.readUnsignedShort(decodeString(""), decodeString(""));
            securityPrincipals[securityCount] = in.readWideNullTerminatedString(decodeString(""));

            if (++securityCount == MAX_BINDINGS)
                throw new RuntimeException(Messages.TOO_MANY_SECURITY_BINDINGS);

            in.endSection();
		}

		// Reads the value ending the security list and discards it.
		in.readUnsignedShort(decodeString(""), decodeString(""));
		in.endSection();
	}

	int totalEncodedSize() {
		// Counts one unit per type field, one per character and one per terminator, plus 4 for the
		// fixed shorts; one binding "host" and no security give 4 + 1 + 4 + 1 = 10.
		int size = 4;

		for (int i=0; i<bindingCount; i++) 
		    size += 1 + bindingValues[i].length() + 1;

		for (int i=0; i<securityCount; i++) 
		    size += 2 + securityPrincipals[i].length() + 1;
		
		return size;
	}

    private int stringBindingsEncodedSize() {
		int size = 0;
		for (int i=0; i<bindingCount; i++) 
            size += 1 + bindingValues[i].length() + 1;
		// The extra 1 covers the terminator after the string-binding list; one binding "host"
		// gives 6 + 1 = 7.
		return size + 1;
    }
	
	void writeTo(NdrWriter out) throws IOException { 

		out.startSection(decodeString(""));
		
		// With no string bindings only a zero long is written, even when security bindings exist.
		if (bindingCount == 0) {
			out.writeLong(0L, decodeString(""), decodeString(""));
			out.endSection();
			return;
		}

		// The first header short is the total minus 2; one binding "host" and no security give 10
		// - 2 = 8.
		out.writeAlignedShort(totalEncodedSize() - 2, decodeString(""), decodeString(""));
        out.writeAlignedShort(stringBindingsEncodedSize(), decodeString(""), decodeString(""));
		for (int i=0; i<bindingCount; i++) {
			out.startSection(decodeString(""));
			out.writeAlignedShort(bindingTypes[i], decodeString(""), decodeString(""));
			out.writeUnicodeString(bindingValues[i] + "", decodeString(""));
			out.endSection();
		}

		out.writeAlignedShort(0, decodeString(""), decodeString(""));
		for (int i=0; i<securityCount; i++) {
			out.startSection(decodeString(""));
			out.writeAlignedShort(securityAuthnSvcs[i], decodeString(""), decodeString(""));
			out.writeAlignedShort(securityAuthzSvcs[i], decodeString(""), decodeString(""));
			out.writeUnicodeString(securityPrincipals[i] + "", decodeString(""));
			out.endSection();
		}

		out.writeAlignedShort(0, decodeString(""), decodeString(""));
		out.endSection();
	}

    /**
     * Decodes an obfuscated string literal.
     */
	private static String decodeString(String str)
	{
	    char[] ca = str.toCharArray();
	    char k;
	    for (int i = 0, len = ca.length; i<len; ++i)
	    {
	        switch (i%5)
	        {
	            case 0 :
	                k = 101;
	                break;
	            case 1 :
	                k = 13;
	                break;
	            case 2 :
	                k = 127;
	                break;
	            case 3 :
	                k = 26;
	                break;
	            default :
	                k = 91;
	                break;
	        }
	        ca[i] ^= k;
	    }
	    return new String(ca);
	}

}
