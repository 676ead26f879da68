// Stand-in for the OSGi framework's installed bundle: only its location is read.
package org.osgi.framework;

public interface Bundle {

	String getLocation();
}
