/*
 * Reads the debugger preferences and, when the flag is on and the type is gui, checks each
 * configured book name against the plug-in IDs that contribute toc files, then builds a
 * GUIDebugger over the given tocs. The contributed list comes from scanning the toc extension
 * point, skipping entries listed in the help plug-in's ignoredTOCS preference. getAllActiveBook
 * reduces those entries to plug-in IDs. An unknown book name is only logged and does not stop the
 * report; a wrong type, or a flag other than on or off, is logged and nothing is built.
 */
package org.eclipse.help.debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.help.internal.HelpPlugin;
import org.eclipse.help.internal.debug.Debugger;
import org.eclipse.help.internal.toc.TocFile;

public class DebuggerImp implements Debugger {
	/* (non-Javadoc)
	 * @see org.eclipse.help.internal.debug.Debugger#debug(java.util.List)
	 */
	public void debug(List tocs) {
		// The value is a comma-separated list, so "a.b,c.d" gives two names. Spaces around the
		// commas are kept, so " c.d" would not match a plug-in ID below.
		String books = DebugPlugin.getConfig(DebugPlugin.TOC_DEGUG_NAME);
		//multiple book names can used "," to seperate)
		String[] bookNames = books.split(","); 
		
		int len = 0;
		if(bookNames!=null)
			len= bookNames.length;
		Collection allBooks = getAllActiveBook();
		// Flag and type are compared case-insensitively, so "ON" and "Gui" also enable the report.
		if(DebugPlugin.DEBUGGER_ON.equalsIgnoreCase(DebugPlugin.getConfig(DebugPlugin.TOC_DEBUG_FLAG))) {
			if(DebugPlugin.GUI_DEBUGGER.equalsIgnoreCase(DebugPlugin.getConfig(DebugPlugin.DEBUGGER_TYPE))) {
				for(int i =0; i<len; i++) {
					// This is an exact, case-sensitive match against the contributing plug-in IDs.
					// A miss is logged, but the report is still generated.
					if(!allBooks.contains(bookNames[i])) {
						HelpPlugin.logError("Invalid book name "+bookNames[i], null);
					}
				}
				new GUIDebugger(tocs);
			}
			else {
				HelpPlugin.logError("Invalid debugger type, should be 'GUI'",  null);
			}
		
		}
		else {
			// Any flag other than off, ignoring case, is logged as invalid here. That includes an
			// empty value.
			if(!DebugPlugin.DEBUGGER_OFF.equalsIgnoreCase(DebugPlugin.getConfig(DebugPlugin.TOC_DEBUG_FLAG)))
				HelpPlugin.logError("Invalid value of tocDebugFlag, should be 'on' or 'off' ", null);
		}
	}
	
	protected Collection getContributedTocFiles(String locale) {
		Collection contributedTocFiles = new ArrayList();
		Collection ignored = getIgnoredTocs();        
		IExtensionPoint xpt = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.help", "toc");
		if (xpt == null)
			return contributedTocFiles;
		IExtension[] extensions = xpt.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			String pluginId = extensions[i].getNamespace();
			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				if (configElements[j].getName().equals("toc")) {
					String href = configElements[j].getAttribute("file");
					if (href != null) {
						// Ignored entries are written as /pluginId/href, so a preference token
						// must use that exact form to skip a toc.
						if (!ignored.contains("/" + pluginId + "/" + href))
						{
							boolean isPrimary = "true".equals(configElements[j].getAttribute("primary"));
							String extraDir = configElements[j].getAttribute("extradir");
							contributedTocFiles.add(new TocFile(pluginId, href, isPrimary, locale, extraDir));
						}
					}
				}
			}
		}
		return contributedTocFiles;
	}

	private Collection getIgnoredTocs() {
		// Check for ignores in preferences
		HashSet ignored = new HashSet();
		try {
			Preferences pref = HelpPlugin.getDefault().getPluginPreferences();
			String preferredTocs = pref.getString("ignoredTOCS");
			if (preferredTocs != null) {
				// Tokens may be separated by spaces, semicolons or commas. If reading the
				// preferences fails, the method returns whatever was collected so far.
				StringTokenizer tokenizer = new StringTokenizer(preferredTocs, " ;,");
				while (tokenizer.hasMoreElements()) {
					ignored.add(tokenizer.nextElement());
				}
			}
		} catch (Exception e) {
			HelpPlugin.logError("Problems occurred reading plug-in preferences.", e);
		}
		return ignored;
	}
	
	
	/**
	 * Returns one plug-in ID per contributed toc file, so a plug-in with several toc files appears
	 * several times. Duplicates do not change the contains check in debug.
	 */
	private List getAllActiveBook() {
		List books = new ArrayList(10);
		Collection allBooks =  getContributedTocFiles(HelpPlugin.getDefault().getBundle().getLocation());
		Iterator book = allBooks.iterator();
		while(book.hasNext()) {
			books.add(((TocFile)book.next()).getPluginID());
		}
		return books;
	}
}
