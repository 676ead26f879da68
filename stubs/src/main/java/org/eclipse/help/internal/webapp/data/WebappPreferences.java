// Stand-in for the help web app's preferences: not on z/OS; the response buffer size is the
// system property org.eclipse.help.webapp.responseBufferSize, else the host's default.
package org.eclipse.help.internal.webapp.data;

public class WebappPreferences {

	public boolean isZOS() {
		return false;
	}

	public int getResponseBufferSize() {
		return Integer.getInteger("org.eclipse.help.webapp.responseBufferSize", 8192).intValue();
	}
}
