/*
 * Runs the TOC debugger plug-in against the sample plug-ins under ../stubs/samples/help. Before
 * each test, the help and debugger plug-ins are started through TocDebugExample.start, and
 * System.err is swapped for an in-memory log. The debug helper sets the debugger's preferences,
 * rebuilds the TOCs through HelpPlugin.getTocs and returns what was logged. The tests check the
 * messages for bad preference values, whether debug_report.html appears in a temporary user.home,
 * the HTML the GUI debugger writes for criteria, and the plug-in's start and stop.
 */
package org.eclipse.help.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.help.debug.example.TocDebugExample;
import org.eclipse.help.internal.HelpPlugin;
import org.eclipse.help.internal.toc.Toc;
import org.eclipse.help.internal.toc.Topic;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the debugger on the sample plug-ins, started as the platform starts them. */
public class TocDebuggerTest {

	private static final String GUIDE = "org.example.guide.doc";

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * System.err is redirected into this buffer by start, and restore puts the saved stream back.
	 * Without that, the global redirect would outlive the test.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	private final PrintStream err = System.err;

	private DebugPlugin debug;

	private File report;

	@Before
	public void start() throws Exception {
		// The path is relative, so it is resolved against the working folder the tests run in.
		System.setProperty("osgi.install.area", "../stubs/samples/help");
		// user.home is pointed at the temporary folder so each test's debug_report.html lands
		// there and is removed with it.
		System.setProperty("user.home", home.getRoot().getPath());
		report = new File(home.getRoot(), "debug_report.html");
		TocDebugExample.start(new HelpPlugin(), "org.eclipse.help");
		debug = (DebugPlugin) TocDebugExample.start(new DebugPlugin(), "org.eclipse.help.debug");
		// The redirect happens after both plug-ins start, so log holds only what later calls
		// write.
		System.setErr(new PrintStream(log, true));
	}

	@After
	public void restore() {
		System.setErr(err);
	}

	/** Sets the preferences, builds the TOCs and returns what was logged. */
	private String debug(String bookName, String flag, String type, String ignored) throws Exception {
		Preferences preferences = debug.getPluginPreferences();
		preferences.setValue(DebugPlugin.TOC_DEGUG_NAME, bookName);
		preferences.setValue(DebugPlugin.TOC_DEBUG_FLAG, flag);
		preferences.setValue(DebugPlugin.DEBUGGER_TYPE, type);
		HelpPlugin.getDefault().getPluginPreferences().setValue("ignoredTOCS", ignored);
		// The log is cleared and the report deleted so that both reflect only this one TOC build.
		log.reset();
		report.delete();
		HelpPlugin.getDefault().getTocs();
		return log.toString();
	}

	@Test
	public void dispatch() throws Exception {
		// The mixed case "GUI" and later "OFF" show the test expects flag and type values to be
		// matched regardless of case.
		assertEquals("", debug(GUIDE, "on", "GUI", ""));
		assertTrue(new String(Files.readAllBytes(report.toPath())).contains("Example User Guide"));

		// One unknown name in the comma list is logged, yet the report is still written for the
		// valid book.
		assertEquals("Invalid book name org.example.missing",
				debug(GUIDE + ",org.example.missing", "on", "gui", "").trim());
		assertTrue(report.isFile());

		// A book whose toc.xml is listed in the help plug-in's ignoredTOCS is expected to be
		// reported as an invalid book name.
		assertTrue(debug("org.example.reference.doc", "on", "gui", "/org.example.reference.doc/toc.xml")
				.contains("Invalid book name org.example.reference.doc"));

		// An unknown debugger type gives a message and no report.
		assertTrue(debug(GUIDE, "on", "text", "").contains("Invalid debugger type"));
		assertFalse(report.exists());

		assertTrue(debug(GUIDE, "yes", "gui", "").contains("Invalid value of tocDebugFlag"));
		assertEquals("", debug(GUIDE, "OFF", "gui", ""));
		assertFalse(report.exists());
	}

	@Test
	public void reportListsCriteriaAndShouldLists() throws Exception {
		debug(GUIDE, "on", "gui", "");
		String html = new String(Files.readAllBytes(report.toPath()));
		// Each labelled entry in the report is followed by this red CRITERIA marker, then the
		// topic's own criteria, then a blue section.
		String criteria = "<font color='#FF0000'><strong>CRITERIA&nbsp;</strong></font> ";
		assertTrue(html, html.contains("Example User Guide&nbsp;&nbsp;" + criteria
				+ ": os=win32,linux,<font color='#3333FF'><strong>os</strong>=macosx,</font><ul>"));
		assertTrue(html, html.contains("<li> Getting started&nbsp;&nbsp;" + criteria
				+ ": os=win32,<font color='#3333FF'><strong>os</strong>=macosx,linux,</font><ul>"));
		assertTrue(html, html.contains("<li> Installing&nbsp;&nbsp;" + criteria
				+ ": os=win32,macosx,: ws=gtk,<font color='#3333FF'></font><ul></ul></li>"));
		assertFalse(html, html.contains("First steps"));
	}

	@Test
	public void errorListsValuesAnAncestorDoesNotAllow() throws Exception {
		Toc guide = null;
		// The loop picks the TOC whose file belongs to the guide plug-in, keeping the last one if
		// several match.
		for (Object toc : HelpPlugin.getDefault().getTocs()) {
			if (((Toc) toc).getTocFile().getPluginID().equals(GUIDE)) {
				guide = (Toc) toc;
			}
		}
		// The book name is set before the GUIDebugger is made.
		debug.getPluginPreferences().setValue(DebugPlugin.TOC_DEGUG_NAME, GUIDE);
		GUIDebugger debugger = new GUIDebugger(Collections.singletonList(guide));
		Topic start = (Topic) guide.getChildTopics().get(0);
		List topics = start.getChildTopics();
		// The errors name, in red, the criterion values the test expects for each topic. The first
		// child gets os=macosx, the second gets os=linux, and their parent gets an empty string.
		assertEquals("<font color='#FF0000'><strong>os</strong>=macosx,</font>",
				debugger.getError((Topic) topics.get(0)));
		assertEquals("", debugger.getError(start));
		assertEquals("<font color='#FF0000'><strong>os</strong>=linux,</font>",
				debugger.getError((Topic) topics.get(1)));
	}

	@Test
	public void pluginLifecycle() throws Exception {
		assertSame(debug, DebugPlugin.getDefault());
		debug.getPluginPreferences().setValue(DebugPlugin.DEBUGGER_TYPE, "gui");
		assertEquals("gui", DebugPlugin.getConfig(DebugPlugin.DEBUGGER_TYPE));
		// stop is given null, and afterwards getDefault is expected to give null.
		debug.stop(null);
		assertNull(DebugPlugin.getDefault());
	}
}
