/*
 * Prepares the executor that Dispatch uses and is run as a PrivilegedAction. run checks the
 * configuration, obtains an Executor from Manager, sets its idle-thread timeout from RuntimeConfig
 * and starts it, and it returns null.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

/**
 * Privileged action that sets up the executor used by Dispatch.
 */

class ThreadManagerAction implements PrivilegedAction {
    

    public Object run() {
        try {
            Dispatch.checkConfiguration();
        } catch (RuntimeException e) {
            System.out.println(e);
            // The original exception is printed to standard output first, because the new
            // exception carries only its message.
            throw new RuntimeException(e.getMessage());
        }
        // Both class references are loaded on first use and stored in static fields of Dispatch,
        // so later runs reuse them.
        Dispatch.setExecutor((Executor) Manager.get(Dispatch.executorClass == null ? (Dispatch.executorClass = Dispatch.loadClass(decode(""))) : Dispatch.executorClass,Dispatch.defaultExecutorClass == null ? (Dispatch.defaultExecutorClass = Dispatch.loadClass(decode(""))) : Dispatch.defaultExecutorClass));
        // A null result from Manager.get means no executor is available, and Dispatch cannot
        // continue without one.
        if (Dispatch.getExecutor() == null) {
            throw new RuntimeException(Messages.NO_SPI_THREAD_MANAGER);
        }
        Dispatch.getExecutor().setIdleThreadTimeout(RuntimeConfig.getTimeoutMillis());
        Dispatch.startExecutor();
        return null;
    }

	private static String decode(String m) {
		char[] chars = m.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
				case 0 : k = 51; break;
				case 1 : k = 18; break;
				case 2 : k = 120; break;
				case 3 : k = 84; break;
				default: k = 124; break;
			}
				
			chars[i] = (char)(chars[i] ^ k);
		}

		return new String(chars);
	}

}
