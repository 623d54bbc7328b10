package com.lantelio.jintegra;

import com.dorrotor.license.Container;
import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

public class PDUManagerImpl implements PDUManager, Runnable,D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
  private static ConnectionHandler connectionHandler;
  private static int localPort = RuntimeConfig.getPortOrRandom(-1);
  // 0 = no timeout by default
  private static int soTimeout = 0;
  private static String[] localHostNames;
  private ServerSocket serverSocket;
  private PDUFeedable pduFeedable;
  private Socket socket;
  private static final int BUFFER_SIZE = 5840;
  private static boolean tcpNoDelay = RuntimeConfig.isTcpNoDelay();
  private static boolean licensed = false;
  private static boolean started = false;
  private static int counter = 0;

  public PDUManagerImpl() {
  }

  /**
   * Listens for incoming connections on the given server socket
   */
  private PDUManagerImpl(ServerSocket serverSocket) {
    this.serverSocket = serverSocket;
  }

  /**
   * Reads the PDUs arriving on an accepted connection
   */
  private PDUManagerImpl(PDUFeedable pduFeedable, Socket socket) {
    this.pduFeedable = pduFeedable;
    this.socket = socket;
  }

  PDUManagerImpl(PDUFeedable pduFeedable, Socket socket, OpenConnectionAction action) {
    this(pduFeedable, socket);
  }

  /**
   * Register this class as a licensed class
   */
  protected synchronized static void registerLicensedClass(Class initialClass) {
    if (!initialClass.getName().startsWith(decode(""))) {
      throw new LicenseException(decode(""));
    }
    licensed = true;
    LicenseRegistry.registerLicensedClass(initialClass);
    NativeObjectProxy.registerLicensedClass(initialClass);
  }
  /**
   * Register the connection Handler as a method to indicate it want to receive calls
   * @param connectionHandler the class which will handle incoming connections
   */
  public void registerConnectionHandler(ConnectionHandler connectionHandler){
    startListening();
    PDUManagerImpl.connectionHandler = connectionHandler;
  }

  synchronized static void startListening() {
    if (started) return;
    if (com.dorrotor.license.Container.getValue(decode("")) == null) {
      if (!licensed) {
        throw new com.dorrotor.license.LicenseException(decode(""));
      }
    }
    started = true;
    // read the local host names
    boolean useDefaultHost = false;
    try {
      String defaultInterface = RuntimeConfig.getStringWithFallback();
      if (defaultInterface != null) {
        localHostNames = new String[1];
        localHostNames[0] = defaultInterface;
      }
      soTimeout = RuntimeConfig.getSocketTimeout();

      if (localHostNames == null) {
        // no local host was configured, so all local addresses are used
        InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
        if (addresses == null) {
          Log.logError(Messages.CANNOT_GET_LOCAL_HOST);
          throw new UnknownHostException(decode(""));
        }
        localHostNames = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
          localHostNames[i] = addresses[i].getHostAddress();
        }
      } else
        useDefaultHost = true;
    }
    catch (Throwable e) {
      Log.logError(Messages.translate(Messages.CANNOT_GET_LOCAL_HOST_ADDRESSES, e));
    }
    ServerSocket socket = null;
    while (localPort < 65536) {
      try {
        if (useDefaultHost)
          socket = new ServerSocket(localPort, 50, InetAddress.getByName(localHostNames[0]));

        else
          socket = new ServerSocket(localPort);

        // ok
        break;
      }
      catch (IOException e) {
        // failed .. try the next port
        localPort++;
      }
      catch (SecurityException e) {
        // no privilege to listen on a port
        Log.logError(Messages.translate(Messages.SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT, decode(""), ""));
        break;
      }
    }
    if (socket == null) {
      Log.logError(Messages.translate(Messages.UNABLE_TO_RECEIVE_CALLS, decode(""),
          ""));
      return;
    }
    Log.log(Log.LEVEL_WARN, decode("") + localPort);
    if (RuntimeConfig.useMainThreadGroup()) {
      try {
        Thread thread = new Thread(ExecutorWorker.getMainThreadGroup(),
            new PDUManagerImpl(socket)
            , decode(""));
        thread.setDaemon(true);
        thread.start();


      } catch (SecurityException e) {
        Log.log(Log.LEVEL_DEBUG, decode("") +e.getMessage());
        Thread thread = new Thread(
            new PDUManagerImpl(socket)
            , decode(""));
        thread.setDaemon(true);
        thread.start();
      }
    } else {
      Thread thread = new Thread(
          new PDUManagerImpl(socket)
          , decode(""));
      thread.setDaemon(true);
      thread.start();
    }
  }
  /**
   * returns the local host name
   * @return the local host name
   */
  public String[] getLocalHostNames(){
    return localHostNames;
  }
  /**
   * returns the local port
   * @return the local port
   */
  public int getLocalPort(){
    return localPort;
  }
  /**
   * Run method for incoming connections - either first connection or new connection
   */
  public void run() {
    IRpcCommonHeader rpcCommonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
    try {
      if (serverSocket != null) {
        // yep first connection
        while (serverSocket != null) {
          Socket newSocket = serverSocket.accept();
          PDUFeedable newPDUFeedable;
          try {
            newSocket.setSoTimeout(soTimeout);
            newSocket.setTcpNoDelay(tcpNoDelay);
            // create a new connection
            Log.logDebug(decode("") + connectionHandler);
            newPDUFeedable = connectionHandler.newConnection(newSocket.getOutputStream(), newSocket.getInetAddress(), newSocket.getPort());
          } catch (IOException e) {
            // only this connection is lost: keep accepting others
            Log.logDebug(decode("") + e);
            try { newSocket.close(); } catch (IOException ce) { }
            continue;
          }
          if (RuntimeConfig.useMainThreadGroup()) {
            try {
              Thread thread = new Thread(ExecutorWorker.getMainThreadGroup(),
                  new PDUManagerImpl(newPDUFeedable, newSocket)
                  , decode(""));
              thread.setDaemon(true);
              thread.start();

            } catch (SecurityException e) {
              Log.log(Log.LEVEL_DEBUG, decode("") +e.getMessage());
              Thread thread = new Thread(
                  new PDUManagerImpl(newPDUFeedable, newSocket)
                  , decode(""));
              thread.setDaemon(true);
              thread.start();
            }
          } else {
            Thread thread = new Thread(
                new PDUManagerImpl(newPDUFeedable, newSocket)
                , decode(""));
            thread.setDaemon(true);
            thread.start();
          }

        }
        // done
        return;
      }
      else if (pduFeedable != null && this.socket != null) {
        int length = 0;
        InputStream in = this.socket.getInputStream();
        DataInputStream dataIn = new DataInputStream(in);
        byte[] buffer = new byte[BUFFER_SIZE];
        do {
          // read in the header
          dataIn.readFully(buffer, 0, rpcCommonHeader.getValue(21));
          // get the total PDU length
          length = PduParser.getFragmentLength(buffer, PduParser.getDataRepresentation(buffer));
          if (length < rpcCommonHeader.getValue(21)) {
            throw new IOException("Invalid PDU fragment length: " + length);
          }
          if (length > buffer.length) {
            byte[] temp = buffer;
            buffer = new byte[length];
            // copy over the existing buffer
            System.arraycopy(temp, 0, buffer, 0, rpcCommonHeader.getValue(21));
          }
          // read in the rest
          dataIn.readFully(buffer, rpcCommonHeader.getValue(21), length - rpcCommonHeader.getValue(21));
          // process the PDU
          pduFeedable.newPDU(new ByteArrayInputStream(buffer, 0, length));
        } while (true);
      }
    }
    catch (IOException e) {
      // treat the closed connection
      try {
        if (socket != null) socket.close();
      }
      catch (Throwable t) {
      }
      Log.logDebug(decode("") + e);
      if (pduFeedable != null)
        pduFeedable.connectionClosed();
    }
  }
  /**
   * Initialize the connection manager
   *
   * @param startPort the port to try for incoming requests - -1 to keep the default.
   */
  public void init(int startPort) {
    if (startPort != -1)
      localPort = startPort;
    startListening();
  }
  /**
   * Open a connection to a remote host.
   *
   * @param hostname the hostname to connect to
   * @param startPort the port to connect on
   * @param timeout the timeout
   * @param attempts the number of attempts
   * @param pduFeedable the object to notify on incoming data
   * @return an output stream to send the request on
   */
  public OutputStream openConnection(String hostname, int startPort, int timeout, int attempts, PDUFeedable pduFeedable) throws java.net.BindException, IOException {
    Log.log(Log.LEVEL_DEBUG, decode("") + hostname + "" + startPort + decode("") + timeout);
    try {
      return (OutputStream) AccessController.doPrivileged(
          new OpenConnectionAction(this, timeout, hostname, startPort, attempts, pduFeedable));
    }
    catch (PrivilegedActionException pae) {
      // throws the real error
      throw (IOException) pae.getException();
    }
  }

  static boolean getTcpNoDelay() {
    return tcpNoDelay;
  }


  private static String decode(String content) {
    char[] buff = content.toCharArray();
    int cnt = buff.length;
    for (int i = 0; i < cnt; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 98;
          break;
        default:
          key = 28;
          break;
      }
      buff[i] = (char) (buff[i] ^ key);
    }
    return new String(buff);
  }

}
