/*
 * Opens a TCP connection: run connects, sets the read timeout and the no-delay option, then starts
 * a daemon thread. That thread runs a new PDUManagerImpl, which reads from the socket and feeds
 * PDUs to the given feedable. As a PrivilegedExceptionAction, run can be passed to
 * AccessController.doPrivileged, and it returns the socket's output stream for the caller to write
 * to.
 */
package com.lantelio.jintegra;

class SocketOpener implements java.security.PrivilegedExceptionAction
{
    private final int timeout;
    private final int port;
    private final String host;
    private final int localPort;
    private final com.lantelio.spi.PDUFeedable feedable;
    private final PDUManagerImpl owner;
    
    SocketOpener(PDUManagerImpl owner,int localPort,String host,int port,
        int timeout, com.lantelio.spi.PDUFeedable feedable) throws java.io.IOException
    {
        this.owner = owner;
        this.localPort = localPort;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.feedable = feedable;
    }
    
    public Object run() throws java.io.IOException
    {
        // A localPort of -1 lets the system choose; otherwise the socket binds to the local host's
        // address at that port.
        java.net.Socket s = localPort == -1 ? new java.net.Socket(host, port) :
            new java.net.Socket(host, port, java.net.InetAddress.getLocalHost(), localPort);
        s.setSoTimeout(timeout);
        s.setTcpNoDelay(PDUManagerImpl.getTcpNoDelay());
        if(RuntimeConfig.useMainThreadGroup())
            try
            {
                Thread t = new Thread(ExecutorWorker.getMainThreadGroup(),new PDUManagerImpl(feedable,s,null),decodeString(""));
                // Daemon, so the reader thread does not keep the JVM alive.
                t.setDaemon(true);
                t.start();
                
            } catch(SecurityException e)
            {
                // If the main thread group cannot be used, the reader thread starts in the current
                // group instead.
                Log.log(Log.LEVEL_DEBUG,decodeString("")+e.getMessage());
                Thread t = new Thread(new PDUManagerImpl(feedable,s,null),decodeString(""));
                t.setDaemon(true);
                t.start();
            }
        else
        {
            Thread t = new Thread(new PDUManagerImpl(feedable,s,null),
                decodeString(""));
            t.setDaemon(true);
            t.start();
        }
        return s.getOutputStream();
    }
private static String decodeString(String s){char[]a=s.toCharArray();int l=a.length;for(int i=0;i<l;i++)switch(i%5){case 0:a[i]^=0x35;break;case 1:a[i]^=0x46;break;case 2:a[i]^=0x17;break;case 3:a[i]^=0x5b;break;case 4:a[i]^=0x38;break;}return new String(a);}
}
