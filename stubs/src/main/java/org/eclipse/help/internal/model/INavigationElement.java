// Stand-in for the help system's navigation model element.
package org.eclipse.help.internal.model;

import java.util.List;

public interface INavigationElement {

	List getChildren();
}
