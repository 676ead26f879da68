package org.eclipse.help.debug.example;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.help.debug.DebugPlugin;
import org.eclipse.help.internal.HelpPlugin;

/**
 * Plays the host of the TOC debugger: starts the help system's plug-in and the debugger plug-in as
 * the platform does, sets their preferences from a file (one <plug-in id>/<key>=<value> a line),
 * and builds the TOCs of the plug-ins in a plug-ins folder, as the help window does when it opens.
 *
 * Usage: TocDebugExample <preferences file> <plug-ins folder>
 */
public class TocDebugExample {

	/** Starts a plug-in the way the platform does, with the bundle of the given plug-in id. */
	public static Plugin start(Plugin plugin, String pluginId) throws Exception {
		plugin.start(() -> () -> "reference:file:plugins/" + pluginId + "/");
		return plugin;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("osgi.install.area", new File(args[1]).getAbsoluteFile().getParent());
		Map plugins = new HashMap();
		plugins.put("org.eclipse.help", start(new HelpPlugin(), "org.eclipse.help"));
		plugins.put("org.eclipse.help.debug", start(new DebugPlugin(), "org.eclipse.help.debug"));
		for (Iterator lines = Files.readAllLines(new File(args[0]).toPath()).iterator(); lines.hasNext();) {
			String line = (String) lines.next();
			int slash = line.indexOf('/');
			int equals = line.indexOf('=');
			if (slash > 0 && equals > slash) {
				((Plugin) plugins.get(line.substring(0, slash))).getPluginPreferences()
						.setValue(line.substring(slash + 1, equals).trim(), line.substring(equals + 1).trim());
			}
		}
		HelpPlugin.getDefault().getTocs();
		System.out.println("report: " + new File(System.getProperty("user.home"), "debug_report.html"));
	}
}
