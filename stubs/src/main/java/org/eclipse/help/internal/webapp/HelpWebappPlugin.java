// Stand-in for the help web app's plug-in: the instance the platform started, the update manager's
// session it keeps, and its log, which is standard error.
package org.eclipse.help.internal.webapp;

import org.eclipse.core.runtime.Plugin;

public class HelpWebappPlugin extends Plugin {

	private static HelpWebappPlugin plugin;

	private Object managerSession;

	public HelpWebappPlugin() {
		plugin = this;
	}

	public static HelpWebappPlugin getDefault() {
		return plugin;
	}

	public static void logError(String message, Throwable ex) {
		System.err.println(message);
		if (ex != null) {
			ex.printStackTrace();
		}
	}

	public Object getManagerSession() {
		return managerSession;
	}

	public void setManagerSession(Object session) {
		managerSession = session;
	}
}
