// Stand-in for the update manager's described entry: the text of a feature's description.
package org.eclipse.update.core;

public interface IURLEntry {

	String getAnnotation();
}
