// Stand-in for one plug-in's extension in the platform's extension registry.
package org.eclipse.core.runtime;

public interface IExtension {

	/** The id of the plug-in that contributes the extension. */
	String getNamespace();

	IConfigurationElement[] getConfigurationElements();
}
