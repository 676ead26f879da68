package com.jalrorio.search.example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.help.search.ISearchDocument;

import com.jalrorio.search.PDFSearchParticipant;

/**
 * Plays the help system's indexer for one PDF of a doc plug-in jar: the document is opened
 * through a URL whose path is /<plug-in id>/<path inside the plug-in>, handed to the participant,
 * and what the participant gives the search document is printed.
 *
 * Usage: IndexPdf <plug-in id>.jar <path of the PDF inside the jar>
 */
public class IndexPdf {

	/**
	 * A search document that keeps what it is given.
	 */
	public static class Document implements ISearchDocument {
		public String title;
		public String summary;
		public final StringBuffer contents = new StringBuffer();

		public void setTitle(String title) {
			this.title = title;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void addContents(String contents) {
			this.contents.append(contents);
		}

		public void addContents(Reader contents, Reader exclusiveContents) {
			throw new UnsupportedOperationException();
		}

		public void setHasFilters(boolean hasFilters) {
		}
	}

	/**
	 * The URL of an entry of a doc plug-in jar, as the help system names it: the plug-in id is
	 * the jar's name without ".jar".
	 */
	public static URL documentUrl(final File jar, final String entry) throws MalformedURLException {
		String pluginId = jar.getName().replaceFirst("\\.jar$", "");
		return new URL("help", null, -1, "/" + pluginId + "/" + entry, new URLStreamHandler() {
			protected URLConnection openConnection(URL url) {
				return new URLConnection(url) {
					public void connect() {
					}

					public InputStream getInputStream() throws IOException {
						try (JarFile jf = new JarFile(jar)) {
							JarEntry je = jf.getJarEntry(entry);
							if (je == null) {
								throw new FileNotFoundException(entry + " in " + jar);
							}
							return new ByteArrayInputStream(jf.getInputStream(je).readAllBytes());
						}
					}
				};
			}
		});
	}

	public static void main(String[] args) throws Exception {
		URL url = documentUrl(new File(args[0]), args[1]);
		Document doc = new Document();
		IStatus status = new PDFSearchParticipant().addDocument(null, url.getPath().split("/")[1],
				url.getPath(), url, null, doc);
		if (!status.isOK()) {
			System.out.println(status.getMessage() + " " + status.getException());
			System.exit(1);
		}
		System.out.println("title: " + doc.title);
		System.out.println("summary: " + doc.summary);
		System.out.println("contents: " + doc.contents.length() + " characters");
	}
}
