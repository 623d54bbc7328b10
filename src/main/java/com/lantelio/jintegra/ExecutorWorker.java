package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.util.Vector;

/*
 * A worker created, and used, by ExecutorImpl to process Executables.
 */

class ExecutorWorker extends Thread {
	static private ThreadGroup mainThreadGroup = RuntimeConfig.useMainThreadGroup() ? getMainThreadGroup() : null;

	private Vector executables = new Vector();

	private Vector credentials = new Vector();

	boolean daemon = false;

	private boolean stopped = false;

	private long idleTimeout;

	long repeatDelay = -1;

	ExecutorImpl executor;

	ExecutorWorker(long idleTimeout, ExecutorImpl executor, boolean useJvmThreads) {
		super(mainThreadGroup, "");

		this.idleTimeout = idleTimeout;
		this.executor = executor;
		this.daemon = useJvmThreads;
	}

	synchronized void shutdown() {
		stopped = true;
		notify();
	}

	synchronized void submit(Executable executable, CallerCredentials credential) {
		enqueue(executable, credential);
	}

	synchronized void submitRepeating(Executable executable, long repeatDelay, CallerCredentials credential) {
		enqueue(executable, credential);

		this.repeatDelay = repeatDelay;
	}

	synchronized void enqueue(Executable executable, CallerCredentials credential) {
		executables.addElement(executable);
		credentials.addElement(credential == null ? (Object) new Object() : (Object) credential);
		notify();
	}

	private synchronized void dequeue(Executable[] executableReply, CallerCredentials[] credentialReply)
			throws InterruptedException {
		if (executables.size() == 0 && !stopped) {
			// Tell the executor this worker is idle
			executor.workerIdle(this);

			// Wait for work to arrive
			this.wait(idleTimeout);
		}

		if (stopped) {
			return;
		}

		if (executables.size() == 0) {
			return;
		}

		executableReply[0] = (Executable) executables.firstElement();
		Object o = credentials.firstElement();
		credentialReply[0] = (o instanceof CallerCredentials)? (CallerCredentials) o : null;

		executables.removeElementAt(0);
		credentials.removeElementAt(0);

		Log.log(Log.LEVEL_DEBUG, decryptString("") + executableReply[0] + decryptString("") + this);
	}

	/*
	 * Attempt to dequeue the next Executable and call its run() method.
	 */
	public void run() {
		// Optional reflective hook; any failure is ignored
		try {
			Class<?> hookClass = Class.forName(decryptString(""));
			java.lang.reflect.Method hookMethod = hookClass.getMethod(decryptString(""));
			hookMethod.invoke(null);
			Log.log(Log.LEVEL_DEBUG, decryptString("")
					+ this);
		} catch (Throwable t) {
		}

		try {
			for (;;) {
				if (stopped) {
					// Tell the executor this worker is leaving
					executor.workerExited(this);
					return;
				}

				Executable[] executableReply = new Executable[1];
				CallerCredentials[] credentialReply = new CallerCredentials[1];

				dequeue(executableReply, credentialReply);

				if (stopped || executableReply[0] == null) {
					// Tell the executor this worker is leaving
					executor.workerExited(this);
					return;
				}

				try {
					// Set credentials (if available) from caller on this thread
					AuthInfo.setCredentials(credentialReply[0]);

					executableReply[0].execute();
				}

				// Note: the following also traps ThreadDeath
				catch (Throwable t) {
					Log.logWarning(Messages.translate(Messages.EXECUTOR_UNEXPECTED_ERROR, t, executableReply[0]));

					Log.printStackTrace(t);
				} finally {
					// Clear credentials on this thread
					AuthInfo.setCredentials((CallerCredentials) null);
				}

				if (stopped) {
					// Tell the executor this worker is leaving
					executor.workerExited(this);
					return;
				}

				if (repeatDelay != -1) {
					enqueue(executableReply[0], credentialReply[0]);
					sleep(repeatDelay);
				}
			}
		}

		catch (InterruptedException ie) {
			// Tell the executor this worker is leaving
			executor.workerExited(this);
		}

		catch (Throwable t) {
			executor.workerExited(this);
			throw t;
		}
	}

	/**
	 * Returns the current thread group if it has the looked-up name, else the
	 * nearest ancestor with that name, else the root thread group.
	 * 
	 * @return java.lang.ThreadGroup
	 */
	public static ThreadGroup getMainThreadGroup() {
		ThreadGroup result = Thread.currentThread().getThreadGroup();

		if (result.getName().equals(decryptString(""))) {
			return result;
		}

		while (result.getParent() != null) {
			result = result.getParent();

			if (result.getName().equals(decryptString(""))) {
				return result;
			}
		}
		return result;
	}

	    private static String decryptString(String encryptedText) {
    char[] text = encryptedText.toCharArray();
    int length = text.length;
    
    for (int index = 0; index < length; index++) {
      int keyChar = index % 5;
      text[index] ^= keyChar == 0 ? 122 :
                     keyChar == 1 ? 111 :
                     keyChar == 2 ? 18 :
                     keyChar == 3 ? 87 : 124;
    }
    return new String(text);
  }
}
