// Stand-in for the OSGi framework's bundle context, which the platform hands a plug-in on start.
package org.osgi.framework;

public interface BundleContext {

	Bundle getBundle();
}
