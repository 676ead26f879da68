// Stand-in for the platform runtime's checked exception.
package org.eclipse.core.runtime;

public class CoreException extends Exception {

	public CoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
