// Stand-in for an element of an extension in the platform's extension registry.
package org.eclipse.core.runtime;

public interface IConfigurationElement {

	String getName();

	/** The attribute's value, null when the element has none. */
	String getAttribute(String name);
}
