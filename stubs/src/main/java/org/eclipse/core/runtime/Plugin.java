// Stand-in for the platform runtime's plug-in base class: keeps its bundle from the context it is
// started with, and its preferences.
package org.eclipse.core.runtime;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public abstract class Plugin {

	private final Preferences preferences = new Preferences();

	private Bundle bundle;

	public void start(BundleContext context) throws Exception {
		bundle = context.getBundle();
	}

	public void stop(BundleContext context) throws Exception {
	}

	public final Bundle getBundle() {
		return bundle;
	}

	public final Preferences getPluginPreferences() {
		return preferences;
	}
}
