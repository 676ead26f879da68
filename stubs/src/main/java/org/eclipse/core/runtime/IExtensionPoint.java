// Stand-in for an extension point of the platform's extension registry.
package org.eclipse.core.runtime;

public interface IExtensionPoint {

	IExtension[] getExtensions();
}
