// Stand-in for the help system's topic type, as an ancestor path returns it.
package org.eclipse.help;

public interface ITopic {
}
