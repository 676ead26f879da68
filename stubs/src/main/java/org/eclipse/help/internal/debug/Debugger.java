// Stand-in for the help system's TOC debugger hook: the debugger set on HelpPlugin is handed the
// TOCs when they are built.
package org.eclipse.help.internal.debug;

import java.util.List;

public interface Debugger {

	void debug(List tocs);
}
