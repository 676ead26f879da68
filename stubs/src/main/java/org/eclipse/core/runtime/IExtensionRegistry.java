// Stand-in for the platform's extension registry.
package org.eclipse.core.runtime;

public interface IExtensionRegistry {

	IExtensionPoint getExtensionPoint(String namespace, String extensionPointName);
}
