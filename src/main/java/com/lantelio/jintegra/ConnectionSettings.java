package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

class ConnectionSettings implements ConnectionHandler {
	// One binding per local host, built from the host name and the local port
	private static String[] stringBindings;

	private static String[] localHosts;

	private static int localPort;

	// True if the PDU subsystem have been initialized, otherwise false
	static boolean initialized = false;

	// Classes passed to Manager.get, loaded on first use
	static Class spiManagerClass;

	static Class spiHandlerClass;

	public static void setLocalHosts(String[] hosts) {
		localHosts = hosts;
	}

	public static void setLocalPort(int port) {
		localPort = port;
	}

	public static String[] getLocalHosts() {
		return localHosts;
	}

	public static int getLocalPort() {
		return localPort;
	}

	public static String[] getStringBindings() {
		return stringBindings;
	}

	/**
	 * Creates a <code>PduConnection</code> to handle a particular client connection.
	 */
	public PDUFeedable newConnection(OutputStream out, InetAddress dest, int id) {
		return new PduConnection(out, localHosts, localPort, dest, id);
	}

	static synchronized void initialize(int securityLevel) {
		// Return if already initialised
		if (initialized) {
			return;
		}

		if (spiManagerClass == null) {
			spiManagerClass = loadClass(decryptString(""));
		}

		if (spiHandlerClass == null) {
			spiHandlerClass = loadClass(decryptString(""));
		}

		PDUManager manager = (PDUManager) Manager.get(spiManagerClass, spiHandlerClass);

		if (manager == null) {
			throw new RuntimeException(Messages.NO_SPI_DES);
		}
		initialized = true;

		manager.init(securityLevel);

		// Record settings supplied by the PDUManager implementation
		localHosts = manager.getLocalHostNames();
		localPort = manager.getLocalPort();

		// Register this class as the connection handler
		manager.registerConnectionHandler(new ConnectionSettings());

		stringBindings = new String[localHosts.length];

		for (int i = 0; i < localHosts.length; i++) {
			stringBindings[i] = localHosts[i] + "" + localPort
					+ "";
		}

		PduStartup.onInit();
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	
  private static String decryptString(String encryptedText) {
    char[] text = encryptedText.toCharArray();
    int length = text.length;
    
    for (int index = 0; index < length; index++) {
      int keyChar = index % 5;
      text[index] ^= keyChar == 0 ? 59 :
                     keyChar == 1 ? 49 :
                     keyChar == 2 ? 25 :
                     keyChar == 3 ? 68 : 62;
    }
    return new String(text);
  }
}
