// Stand-in for the help system's core plug-in: keeps the TOC debugger, builds the TOCs from the
// toc files that plug-ins contribute (as the help window does when it opens) and hands them to that
// debugger, and logs errors to standard error.
package org.eclipse.help.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.help.internal.debug.Debugger;
import org.eclipse.help.internal.toc.Toc;
import org.eclipse.help.internal.toc.TocFile;

public class HelpPlugin extends Plugin {

	private static HelpPlugin plugin;

	private Debugger debugger;

	public HelpPlugin() {
		plugin = this;
	}

	public static HelpPlugin getDefault() {
		return plugin;
	}

	public void setDebugger(Debugger debugger) {
		this.debugger = debugger;
	}

	public static void logError(String message, Throwable ex) {
		System.err.println(message);
		if (ex != null) {
			ex.printStackTrace();
		}
	}

	public List getTocs() throws Exception {
		List tocs = new ArrayList();
		IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.help", "toc")
				.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				String file = elements[j].getAttribute("file");
				if (elements[j].getName().equals("toc") && file != null) {
					tocs.add(new Toc(new TocFile(extensions[i].getNamespace(), file,
							"true".equals(elements[j].getAttribute("primary")), null,
							elements[j].getAttribute("extradir"))));
				}
			}
		}
		if (debugger != null) {
			debugger.debug(tocs);
		}
		return tocs;
	}
}
