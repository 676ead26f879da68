/*
 * Serves the help web app's pages from src/main/webapp in an embedded Jetty server on a free port.
 * It fetches them with an HttpClient whose CookieManager keeps the session cookie between
 * requests. Before each test, the sample install is copied into a temporary folder that becomes
 * osgi.install.area, and the web app plug-in is started. One test checks the installed-docs page
 * and its no-site form. The other runs an update on the server-side session data and checks the
 * order of the done page.
 */
package org.eclipse.help.internal.webapp.jsp.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.servlet.http.HttpSession;

import org.eclipse.help.internal.webapp.HelpWebappPlugin;
import org.eclipse.help.internal.webapp.data.UpdateBookData;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Serves the web app in Jetty, on a copy of the sample install and the sample update site. */
public class UpdatePagesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target"));

	private final CookieManager cookies = new CookieManager();

	/**
	 * The cookie manager is shared with the client, so later requests reuse the session the first
	 * page opened.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();

	private Server server;

	private WebAppContext context;

	@Before
	public void start() throws Exception {
		Path sample = new File("../stubs/samples/install").toPath();
		Path install = folder.getRoot().toPath().resolve("install");
		try (Stream<Path> files = Files.walk(sample)) {
			// Files.walk gives the sample folder itself first, and each folder before its
			// contents. Copying a folder creates it empty, so every file's parent exists by the
			// time the file is copied.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, install.resolve(sample.relativize(file).toString()));
			}
		}
		System.setProperty("osgi.install.area", install.toString());
		new HelpWebappPlugin().start(() -> () -> "update@plugins/org.eclipse.help.webapp_3.1.0/");
		// Port 0 lets the system pick a free port, which get reads back from the connector.
		server = new Server(0);
		context = new WebAppContext("src/main/webapp", "/help");
		server.setHandler(context);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String get(String page) throws Exception {
		HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create("http://localhost:"
				+ ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/help/advanced/" + page)).build(),
				HttpResponse.BodyHandlers.ofString());
		// Every page fetched must answer 200.
		assertEquals(200, response.statusCode());
		return response.body();
	}

	@Test
	public void updateExistListsInstalledDocs() throws Exception {
		String page = get("updateExist.jsp");
		assertTrue(page, page.contains(">Example User Guide version 1.0.0</a>"));
		assertTrue(page, page.contains(">Example Reference version 1.0.0</a>"));
		assertTrue(page, page.contains("value=\"Get Updates\""));

		File webapp = folder.newFolder("webapp");
		Files.write(new File(webapp, "bookmarks.xml").toPath(), "<bookmarks/>".getBytes());
		// Restarting the plug-in on a folder whose bookmarks list is empty switches the same
		// running server to the no-site message.
		new HelpWebappPlugin().start(() -> () -> "update@" + webapp.getPath() + "/");
		page = get("updateExist.jsp");
		assertTrue(page, page.contains("<b>No update site is configured.</b>"));
		assertFalse(page, page.contains("Get Updates"));
	}

	@Test
	public void updateDoneListsTheInstalledSelection() throws Exception {
		get("updateExist.jsp");
		String id = null;
		for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
			// The cookie value is mapped to a session id. If several cookies exist, the last one
			// wins.
			id = context.getSessionHandler().getSessionIdManager().getId(cookie.getValue());
		}
		HttpSession session = context.getSessionHandler().getSession(id);
		// The first request stored the page's UpdateBookData in the session under this key.
		UpdateBookData data = (UpdateBookData) session.getAttribute("updatebookdata");
		data.prepareRemoteFeatures();
		session.setAttribute("update_new", new String[] { "org.example.tutorial 1.0.0" });
		session.setAttribute("update_exist", new String[] { "org.example.guide 1.1.0" });
		// doUpdate runs here on the test thread, with the selection placed straight in the
		// session.
		data.doUpdate(session);

		String page = get("updateDone.jsp");
		int updated = page.indexOf("<h4>Updated documentation</h4>");
		int guide = page.indexOf(">Example User Guide version 1.1.0</a>");
		int installed = page.indexOf("<h4>Newly installed documentation</h4>");
		int tutorial = page.indexOf(">Example Tutorial version 1.0.0</a>");
		// Updated docs must come before newly installed ones, each heading followed by its
		// feature.
		assertTrue(page, 0 < updated && updated < guide && guide < installed && installed < tutorial);
	}
}
