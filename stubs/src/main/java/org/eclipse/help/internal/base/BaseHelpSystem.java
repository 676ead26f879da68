// Stand-in for the help system's base: the root path of the help web app.
package org.eclipse.help.internal.base;

public final class BaseHelpSystem {

	public static final String rootPath = "help";

	private BaseHelpSystem() {
	}
}
