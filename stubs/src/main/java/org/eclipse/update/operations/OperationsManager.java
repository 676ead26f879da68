// Stand-in for the update manager's operations. The stand-in's configuration is saved as each
// change is made, so applying it has nothing left to do.
package org.eclipse.update.operations;

public class OperationsManager {

	public static void applyChangesNow() {
	}
}
