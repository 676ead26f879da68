/*
 * Tests the PDF search participant end to end. Each test builds a PDF in memory with PDFBox and
 * packs it into a doc plug-in jar named by plug-in id. It then indexes the PDF through IndexPdf's
 * help URL into an IndexPdf.Document. The test asserts the returned status severity and the title,
 * summary and contents the participant set. Jars that carry a toc.xml are written beside the
 * participant's classes, where beside() finds that folder, and are deleted in finally blocks. The
 * other jars go to the rule's temporary folder.
 */
package com.jalrorio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalrorio.search.example.IndexPdf;

public class PDFSearchParticipantTest {

	/**
	 * The line is 50 characters, so each first-page line built from it is 54 to 56 characters. The
	 * four lines pass 199 characters before the second page's text starts.
	 */
	private static final String LINE = "Installing the product takes a few minutes of time";

	/**
	 * The rule deletes this folder after each test, so jars made here need no cleanup of their
	 * own.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A PDF with one page per array of lines. */
	private static byte[] pdf(String title, String[][] pages) throws Exception {
		// Each inner array becomes one page, and each of its strings becomes a separate text
		// object on that page.
		PDDocument doc = new PDDocument();
		for (String[] lines : pages) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream content = new PDPageContentStream(doc, page);
			for (int i = 0; i < lines.length; i++) {
				content.beginText();
				content.setFont(PDType1Font.HELVETICA, 12);
				// Line i starts at x 50, y 700 - 20*i, so with four lines they sit at 700, 680,
				// 660 and 640, top to bottom in array order.
				content.moveTextPositionByAmount(50, 700 - 20 * i);
				content.drawString(lines[i]);
				content.endText();
			}
			// The content stream is closed before the next page starts, so each page's drawing is
			// finished before the document is saved.
			content.close();
		}
		// A null title is passed for the untitled cases, where the tests expect the participant to
		// fall back to other sources.
		doc.getDocumentInformation().setTitle(title);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		doc.close();
		return out.toByteArray();
	}

	/**
	 * The jar's file name is the plug-in id plus .jar, so documentUrl turns the entry into the
	 * path /<plug-in id>/<entry>. The toc.xml entry, when given, is written before the PDF.
	 */
	private static File jar(File dir, String pluginId, String toc, String entry, byte[] pdf)
			throws Exception {
		File jar = new File(dir, pluginId + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			if (toc != null) {
				out.putNextEntry(new JarEntry("toc.xml"));
				out.write(toc.getBytes("UTF-8"));
			}
			out.putNextEntry(new JarEntry(entry));
			out.write(pdf);
		}
		return jar;
	}

	/** The folder holding the participant's classes, where it looks for doc plug-in jars. */
	private static File beside() throws Exception {
		// This is the code source location of PDFSearchParticipant, a class folder or jar, and its
		// parent folder is used. No rule cleans that folder, which is why callers delete their
		// jars in finally.
		return new File(PDFSearchParticipant.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getParentFile();
	}

	/**
	 * The severity is compared exactly, so OK and ERROR must match, not just fall on the same
	 * side.
	 */
	private static IndexPdf.Document index(File jar, String entry, int severity) throws Exception {
		IndexPdf.Document doc = new IndexPdf.Document();
		IStatus status = new PDFSearchParticipant().addDocument(null, "test", entry,
				IndexPdf.documentUrl(jar, entry), null, doc);
		assertEquals(severity, status.getSeverity());
		return doc;
	}

	@Test
	public void documentListedInTocGetsItsLabelContentsAndSummary() throws Exception {
		String[] page = { LINE + " one", LINE + " two", LINE + " three", LINE + " four" };
		File jar = jar(beside(), "org.example.listed.doc",
				"<toc label=\"Guide\">\n<topic label=\"Overview\" href=\"html/a.html\"/>\n"
						+ "<topic label=\"User Guide\" href=\"pdf/guide.pdf\"/>\n</toc>",
				"pdf/guide.pdf", pdf("Metadata title", new String[][] { page, { "Second page text" } }));
		try {
			IndexPdf.Document doc = index(jar, "pdf/guide.pdf", IStatus.OK);
			// The label of the TOC topic whose href matches the entry is expected to win over the
			// PDF's metadata title.
			assertEquals("User Guide", doc.title);
			String text = doc.contents.toString();
			// The last line of page one must come before page two's text, so pages are expected in
			// order.
			assertTrue(text, text.indexOf(LINE + " four") < text.indexOf("Second page text"));
			// The summary is expected to be exactly the first 199 characters of the contents.
			assertEquals(text.substring(0, 199), doc.summary);
		} finally {
			jar.delete();
		}
	}

	@Test
	public void titleFallsBackToMetadataThenFirstLine() throws Exception {
		File jar = jar(folder.getRoot(), "org.example.absent.doc", null, "a.pdf",
				pdf("Metadata title", new String[][] { { "First line", "Second line" } }));
		IndexPdf.Document doc = index(jar, "a.pdf", IStatus.OK);
		assertEquals("Metadata title", doc.title);
		// The text here is shorter than a summary, so the summary is expected to equal the whole
		// contents.
		assertEquals(doc.contents.toString(), doc.summary);

		jar = jar(folder.getRoot(), "org.example.untitled.doc", null, "b.pdf",
				pdf(null, new String[][] { { "First line", "Second line" } }));
		// With no metadata title, the first line of text is expected as the title.
		assertEquals("First line", index(jar, "b.pdf", IStatus.OK).title);

		// a PDF without pages has no text, so no line break either
		jar = jar(folder.getRoot(), "org.example.blank.doc", null, "c.pdf", pdf(null, new String[][] {}));
		assertEquals("", index(jar, "c.pdf", IStatus.OK).title);
	}

	@Test
	public void titleFallsBackWhenTheTocHasNoLabelForTheDocument() throws Exception {
		byte[] pdf = pdf("Metadata title", new String[][] { { "Text" } });
		File noToc = jar(beside(), "org.example.notoc.doc", null, "a.pdf", pdf);
		// This TOC links only b.pdf, so a.pdf has no label and the metadata title is expected
		// instead.
		File otherToc = jar(beside(), "org.example.other.doc",
				"<toc label=\"Guide\">\n<topic label=\"Other\" href=\"b.pdf\"/>\n</toc>", "a.pdf", pdf);
		try {
			assertEquals("Metadata title", index(noToc, "a.pdf", IStatus.OK).title);
			assertEquals("Metadata title", index(otherToc, "a.pdf", IStatus.OK).title);
		} finally {
			noToc.delete();
			otherToc.delete();
		}
	}

	@Test
	public void unreadableDocumentGivesError() throws Exception {
		File jar = jar(folder.getRoot(), "org.example.doc", null, "a.pdf",
				pdf("Title", new String[][] { { "Text" } }));
		// The entry is not in the jar, so the URL's stream throws FileNotFoundException. The
		// participant is expected to report that as an ERROR status rather than throw.
		index(jar, "missing.pdf", IStatus.ERROR);
	}
}
