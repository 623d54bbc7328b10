/*
 * Keeps a static list of Unreferenced listeners and tells each, in the order added, that a proxy
 * is no longer referenced; Jvm proxies are skipped.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

class UnreferencedNotifier {

	private static Vector listeners = new Vector();

	static void addListener(Unreferenced listener) {
		listeners.addElement(listener);
	}

	static void removeListener(Unreferenced listener) {
		listeners.removeElement(listener);
	}

	static void notifyUnreferenced(Object proxy) {
		// No notifications are sent for Jvm
		if (proxy instanceof Jvm) {
			return;
		}

		Enumeration list = listeners.elements();

		while (list.hasMoreElements()) {
			Unreferenced listener = (Unreferenced) list.nextElement();

			// A failing listener is logged and the loop moves on to the next one, except that
			// ThreadDeath is rethrown after logging.
			try {
				listener.objectUnreferenced(proxy);
			} catch (Throwable t) {
				Log.logWarning(Messages.translate(Messages.UNREFERENCED_NOTIFIER_GOT_EXCEPTION, t));

				if (t instanceof ThreadDeath) {
					throw (ThreadDeath) t;
				}
			}
		}
	}
}
