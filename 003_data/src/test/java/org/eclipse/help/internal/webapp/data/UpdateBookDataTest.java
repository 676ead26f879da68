/*
 * Exercises UpdateBookData against two sites built fresh in a temporary folder under target. The
 * install area holds guide and reference 1.0.0, and the update site's site.xml offers guide 1.1.0,
 * reference 1.0.0 and tutorial 1.0.0. The web app plug-in is started with a location whose folder
 * holds bookmarks.xml, which names the update site first and a localhost site second. The session
 * is a Mockito mock backed by the attributes map. Each value stored under amountgif is also
 * appended to amounts, so progress steps can be checked in order.
 */
package org.eclipse.help.internal.webapp.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.help.internal.webapp.HelpWebappPlugin;
import org.eclipse.update.core.IFeature;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the update-books data on sites made in a folder, as the help web app's pages call it. */
public class UpdateBookDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target"));

	/**
	 * This map holds the session's attributes. The mocked get, set and remove calls all read and
	 * write it.
	 */
	private final Map attributes = new HashMap();

	/**
	 * Every value set under amountgif is recorded here, in order, including repeats.
	 */
	private final List amounts = new ArrayList();

	private final HttpSession session = mock(HttpSession.class);

	private final HttpServletRequest request = mock(HttpServletRequest.class);

	private final HttpServletResponse response = mock(HttpServletResponse.class);

	private File install;

	private File updates;

	private File webapp;

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/** A feature with one plug-in of 3000 bytes. */
	private static void feature(File site, String id, String version, String label) throws Exception {
		// The description holds an escaped ampersand, which the listing is expected to keep
		// escaped. Each feature names one plug-in, <id>.doc, of the same version.
		write(new File(site, "features/" + id + "_" + version + "/feature.xml"), "<feature id='" + id
				+ "' version='" + version + "' label='" + label + "'><description>About " + id
				+ " &amp; more</description><plugin id='" + id + ".doc' version='" + version + "'/></feature>");
		// The 3000 NUL characters encode as one byte each in UTF-8, so the plug-in file is 3000
		// bytes.
		write(new File(site, "plugins/" + id + ".doc_" + version + ".jar"), new String(new char[3000]));
	}

	private void bookmarks(String xml) throws Exception {
		write(new File(webapp, "bookmarks.xml"), "<bookmarks>" + xml + "</bookmarks>");
	}

	@Before
	public void sites() throws Exception {
		install = folder.newFolder("install");
		updates = folder.newFolder("updates");
		// Nothing creates this folder directly; writing bookmarks.xml makes it.
		webapp = new File(folder.getRoot(), "plugins/org.eclipse.help.webapp");
		System.setProperty("osgi.install.area", install.getPath());
		// The plug-in's location is "update@" plus the webapp folder, and the tests expect
		// bookmarks.xml to be read from that folder.
		new HelpWebappPlugin().start(() -> () -> "update@" + webapp.getPath() + "/");
		// The label parses to Guide <1>, and the listing is expected to show it escaped again as
		// Guide &lt;1&gt;.
		feature(install, "org.example.guide", "1.0.0", "Guide &lt;1&gt;");
		// An empty label is expected to make the listing fall back to the feature id.
		feature(install, "org.example.reference", "1.0.0", "");
		write(new File(updates, "site.xml"), "<site><feature id='org.example.guide' version='1.1.0'/>"
				+ "<feature id='org.example.reference' version='1.0.0'/>"
				+ "<feature id='org.example.tutorial' version='1.0.0'/></site>");
		feature(updates, "org.example.guide", "1.1.0", "Guide");
		feature(updates, "org.example.reference", "1.0.0", "");
		feature(updates, "org.example.tutorial", "1.0.0", "Tutorial");
		// Two bookmarked sites give getNumOfsites 2. The first one is the remote site used by the
		// other tests.
		bookmarks("<site url='" + updates.toURI() + "'/><site url='http://localhost/'/>");

		when(request.getSession()).thenReturn(session);
		when(request.getLocale()).thenReturn(Locale.ENGLISH);
		when(session.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
		doAnswer(call -> {
			if (call.getArgument(0).equals("amountgif")) {
				amounts.add(call.getArgument(1));
			}
			// The put's result is returned so setAttribute mirrors a map, and amountgif values are
			// recorded before they are stored.
			return attributes.put(call.getArgument(0), call.getArgument(1));
		}).when(session).setAttribute(anyString(), any());
		doAnswer(call -> attributes.remove(call.getArgument(0))).when(session).removeAttribute(anyString());
	}

	private UpdateBookData data() {
		return new UpdateBookData(null, request, response);
	}

	@Test
	public void existingDocsListInstalledFeatures() throws Exception {
		// The feature file is rewritten without a label or description to check the id fallback.
		write(new File(install, "features/org.example.reference_1.0.0/feature.xml"), "<feature "
				+ "id='org.example.reference' version='1.0.0'><plugin id='org.example.reference.doc' version='1.0.0'/></feature>");
		String docs = data().getExistingDocs();
		// Message keys such as lblVersion appear unchanged in these results.
		assertTrue(docs, docs.contains(">Guide &lt;1&gt; lblVersion 1.0.0</a>"));
		assertTrue(docs, docs.contains(">org.example.reference lblVersion 1.0.0</a>"));
		assertTrue(docs, docs.contains("About org.example.guide &amp; more</li>"));

		new File(install, "features/org.example.guide_1.0.0/feature.xml").delete();
		// Removing just one feature.xml makes the whole listing give the listLocalFeatureError
		// key.
		assertEquals("listLocalFeatureError", data().getExistingDocs());
		for (File feature : new File(install, "features").listFiles()) {
			new File(feature, "feature.xml").delete();
			feature.delete();
		}
		// With no feature folders left, the result is the noLocalFeature key.
		assertEquals("noLocalFeature", data().getExistingDocs());
	}

	@Test
	public void sitesFromBookmarks() throws Exception {
		UpdateBookData data = data();
		assertEquals(updates.toURI().toString(), data.getRemoteSite());
		assertEquals(2, data.getNumOfsites());
		assertTrue(data.testSite());

		// A bookmark to a folder that does not exist makes testSite false.
		bookmarks("<site url='" + new File(folder.getRoot(), "missing/").toURI() + "'/>");
		assertFalse(data().testSite());

		new File(webapp, "bookmarks.xml").delete();
		// With no bookmarks.xml, there is no remote site.
		assertNull(data().getRemoteSite());
	}

	@Test
	public void remoteFeaturesAreUpdatesOrNew() throws Exception {
		UpdateBookData data = data();
		data.prepareRemoteFeatures();
		// The site lists three features, so after preparing, both the total and the current count
		// are 3.
		assertEquals(3, data.getFindingStatus().getTotal());
		assertEquals(3, data.getFindingStatus().getCurrent());
		String updates = data.generateExistFeaturesCb();
		// Guide 1.1.0 is newer than installed 1.0.0, so it is expected as an update. Reference
		// 1.0.0 equals the installed version, so it is expected nowhere.
		assertTrue(updates, updates.contains("value=\"org.example.guide 1.1.0\""));
		assertFalse(updates, updates.contains("org.example.reference 1.0.0"));
		String news = data.generateNewFeaturesCb();
		assertTrue(news, news.contains("value=\"org.example.tutorial 1.0.0\""));
		assertFalse(news, news.contains("org.example.guide 1.1.0") || news.contains("org.example.reference"));

		feature(this.updates, "org.example.\"faq\"", "1.0.0", "FAQ");
		write(new File(this.updates, "site.xml"), "<site><feature id='org.example.\"faq\"' version='1.0.0'/></site>");
		news = data().generateNewFeaturesCb();
		// The checkbox id is <feature id>_<version> with the quotes escaped as &quot;.
		assertTrue(news, news.contains(" id=\"org.example.&quot;faq&quot;_1.0.0\""));

		bookmarks("<site url='" + new File(folder.getRoot(), "missing/").toURI() + "'/>");
		// An unreachable site gives an empty string and a redirect to the connection-timeout page.
		assertEquals("", data().generateNewFeaturesCb());
		verify(response).sendRedirect("updateSite.jsp?code=conTimeout");
	}

	@Test
	public void installsAndUpdatesTheSelection() throws Exception {
		UpdateBookData data = data();
		data.prepareRemoteFeatures();
		when(request.getParameterValues("update_new")).thenReturn(new String[] { "org.example.tutorial 1.0.0" });
		when(request.getParameterValues("update_exist")).thenReturn(new String[] { "org.example.guide 1.1.0" });
		// initSession takes the selection from the request parameters, and finishUpdate then
		// starts the install.
		UpdateBookData.initSession(request, response, session);
		assertTrue(data.finishUpdate(session));
		// The update finishes on another thread, so the test polls lock every 20 ms for up to 10
		// seconds until it is 0.
		for (long end = System.currentTimeMillis() + 10000; UpdateBookData.lock != 0
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue(data.isFinished());
		assertFalse(data.isError());
		// The steps are k/6 of 100, truncated: 100*1/6 gives 16 and 100*5/6 gives 83. 50 is stored
		// twice.
		assertEquals(Arrays.asList(0, 16, 33, 50, 50, 66, 83, 100), amounts);

		IFeature[] guides = UpdateBookData.searchSite("org.example.guide", data.getLocalSite(), true);
		assertEquals(1, guides.length);
		assertEquals("1.1.0", guides[0].getVersionedIdentifier().getVersion().toString());
		// With true, only the guide at 1.1.0 is found. With false, both installed versions are
		// found.
		assertEquals(2, UpdateBookData.searchSite("org.example.guide", data.getLocalSite(), false).length);
		assertTrue(data.printSuccessDownloads(data.getSelectedItems()).contains(">Tutorial lblVersion 1.0.0</a>"));
		assertTrue(data.printSuccessDownloads(data.getSelectedUpdates()).contains(">Guide lblVersion 1.1.0</a>"));
	}

	@Test
	public void installFromAnUnreachableSiteIsAnError() throws Exception {
		bookmarks("<site url='" + new File(folder.getRoot(), "missing/").toURI() + "'/>");
		// doUpdate reads its selection from the session, so the attribute is set directly rather
		// than as a request parameter.
		attributes.put("update_new", new String[] { "org.example.tutorial 1.0.0" });
		UpdateBookData data = data();
		data.doUpdate(session);
		assertTrue(data.isError());
	}

	@Test
	public void emptySelectionRedirects() throws Exception {
		// With no selection parameters stubbed, initSession redirects to the nothing-updated page.
		UpdateBookData.initSession(request, response, session);
		verify(response).sendRedirect("updateComplete.jsp?status=completeNoneUpdate");
	}

	@Test
	public void uninstallDisablesTheFeature() throws Exception {
		UpdateBookData data = data();
		data.uninstallItem("org.example.reference", "1.0.0");
		// After uninstalling, reference is no longer found with true, and guide is unaffected.
		assertEquals(0, UpdateBookData.searchSite("org.example.reference", data.getLocalSite(), true).length);
		assertEquals(1, UpdateBookData.searchSite("org.example.guide", data.getLocalSite(), true).length);
	}

	@Test
	public void cancelClearsTheSessionsUpdateValues() throws Exception {
		attributes.put("update_new", new String[] { "org.example.tutorial 1.0.0" });
		attributes.put("update_exist", new String[] { "org.example.guide 1.1.0" });
		attributes.put("amountgif", 50);
		data().cancelInstall();
		// All three keys are expected to be removed, leaving the session empty.
		assertArrayEquals(new Object[0], attributes.keySet().toArray());
	}
}
