// Stand-in for the help system's topic element of the navigation model.
package org.eclipse.help.internal.model;

import org.eclipse.help.IFilterableResource;

public interface ITopicElement extends INavigationElement, IFilterableResource {

	String getLabel();

	String getHref();
}
