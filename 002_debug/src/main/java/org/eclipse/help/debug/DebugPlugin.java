package org.eclipse.help.debug;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.help.internal.HelpPlugin;
import org.osgi.framework.BundleContext;

/**
 * The Debugger Plugin helps the plugin writer write and debug their
 * Table of Contents in an easy way.
 * 
 * How to use:
 * 
 * 1) In user workbench preference window, open the navigation toc tree,
 *   select the 'debugger' node.
 *   type in book name at the 'bookName' field
 *   type in 'on' at 'tocDebugFlag'
 *   type in 'gui' at type
 *   
 * 2) Start the workbench, click the help menu, the debug report file
 * will be generated under the user home directroy. named debug_report.html.
 * you can open the file thru any HTML viwer (ie, netscape browser).
 */
public class DebugPlugin extends Plugin {
	/**
	 * Set by the constructor and by start, cleared by stop; getDefault returns null outside that
	 * window.
	 */
	private static DebugPlugin plugin;
	
	public static final String TOC_DEBUG_FLAG = "tocDebugFlag";
	public static final String TOC_DEGUG_NAME = "bookName";
	public static final String DEBUGGER_TYPE = "type";
	public static final String DEBUGGER_ON = "on";
	public static final String DEBUGGER_OFF = "off";
	public static final String GUI_DEBUGGER = "gui";
	public static final String TEXT_DEBUGGER = "text";
	
	/**
	 * Constructor for Plugin
	 */
	public DebugPlugin() {
		super();
		plugin = this;
	}
	
	/*
	 * @see Plugin#start(BundleContext)
	 */
	public void start(BundleContext context) throws Exception{
		super.start(context);
		// Set again here so an instance restarted after stop is reachable through getDefault.
		plugin = this;
		// set debugger
		HelpPlugin.getDefault().setDebugger(
		new DebuggerImp());
	}
	
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}
	 
	/**
	 * Get the default plugin instance
	 * @return The default plugin.
	 */
	public static DebugPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Reads this plugin's preference store, so it needs a started plugin; after stop getDefault is
	 * null and this call throws NullPointerException.
	 */
	public static String getConfig(String key) {
		return getDefault().getPluginPreferences().getString(key);
	}

}
