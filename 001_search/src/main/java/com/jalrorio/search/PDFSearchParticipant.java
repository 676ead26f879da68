/*
 * Indexes PDF help documents for Eclipse help search. addDocument reads the PDF from its URL,
 * extracts the text of every page with PDFBox and adds it as contents and summary. It takes the
 * title from a toc.xml label found via getDirFromClassLoader and getLabel, falling back to the PDF
 * metadata title and then the first text line. Each successful call's elapsed time is added to a
 * static total shared by all instances.
 */
package com.jalrorio.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.search.IHelpSearchIndex;
import org.eclipse.help.search.ISearchDocument;
import org.eclipse.help.search.SearchParticipant;

public class PDFSearchParticipant extends SearchParticipant {
	// accumulated indexing time in milliseconds
	private static long total = 0;
	private synchronized void add(long cost){
		total += cost;
	}
	
	private String getLabel(String fileName){
		String dir = getDirFromClassLoader();
		if (dir == null) {
			return null;
		}
		String label =null;
		JarFile jf=null;
		try {
		    // For "/plugin/doc/guide.pdf" the segments are "", "plugin", "doc" and "guide.pdf", so
		    // the jar opened is dir/plugin.jar.
		    String[] segments = fileName.split("/");
            jf=new JarFile(dir+File.separator+segments[1]+".jar");
            JarEntry je=jf.getJarEntry("toc.xml");
            if (je == null) {
                jf.close();
                return null;
            }
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(jf.getInputStream(je)));
            String aLine = null;
            StringBuffer sb=new StringBuffer();
            // Lines are joined without separators, so content holds toc.xml as one string.
            while ((aLine = in.readLine()) != null) {
                sb.append(aLine);
            }
            String content = sb.toString();
            jf.close();
            
            // path of the document inside the plug-in, as referenced by the TOC
            String left= "";
            // In the example, left becomes "doc/guide.pdf".
            for (int i = 2; i < segments.length; i++){
                left = left + segments[i];
                if (i != (segments.length -1)){
                    left = left +"/";
                }
            }
            
            int hrefIndex = content.indexOf("\" href=\""+left);
            if (hrefIndex < 0) {
                return null;
            }
            label = content.substring(content.lastIndexOf("topic label=\"", hrefIndex) +"topic label=\"".length(),hrefIndex);
            return label;
            
		} catch (IOException e) {
		    System.out.println("WARNING: Failed to get Label from TOC for PDF @"+fileName);
		}
		return label;
	}
	
	/**
	 * Returns OK, or an ERROR status wrapping any IOException; time is recorded only on success.
	 */
	public IStatus addDocument(IHelpSearchIndex index, String contributorId, String ref, URL url, String label,
	        ISearchDocument document) {
		long start = System.currentTimeMillis();
		
	    PDDocument doc = null;
    	PDFTextStripper stripper = null;
    	InputStream stream = null;
    	try {
			stream = url.openStream();
			PDFParser parser = new PDFParser(stream);
			parser.parse();
			doc = parser.getPDDocument();   
			stripper = new PDFTextStripper();
			stripper.setSortByPosition(true);
			stripper.setStartPage(1);
			stripper.setEndPage(Integer.MAX_VALUE);
			String text = stripper.getText(doc);
			document.addContents(text);
			// Texts over 200 characters are cut to their first 199; a 200-character text is kept
			// whole.
			document.setSummary(text.length()>200 ? text.substring(0,199) : text);
			String pdfTitle = getLabel(url.getPath());
	        if(pdfTitle == null){
	            pdfTitle = doc.getDocumentInformation().getTitle();
	            // Falls back to the text before the first newline.
	            pdfTitle = (pdfTitle != null) ? pdfTitle : text.split("\n", 2)[0];
	        }
	        addTitle(pdfTitle, document);
	        long cost = System.currentTimeMillis() - start;
	        System.out.println("Title: "+pdfTitle+" cost: "+cost);
	        add(cost);
	        System.out.println("total "+ total);
	        return Status.OK_STATUS;
		} catch (IOException e) {
	        return new Status(IStatus.ERROR, "org.eclipse.help.base", IStatus.ERROR,
	                 "Exception occurred while adding document " + ref + " to index.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}finally{
			// The finally block runs on success and failure; a close error on the document is
			// printed, one on the stream is ignored.
			if(doc != null){
                try {
                    doc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                doc = null;
            }
			if(stream !=null){
				try {
					stream.close();
				} catch (IOException e) {
				}
				stream = null;
			}
		}
    }
	private String getDirFromClassLoader() {
		try {
			String path = PDFSearchParticipant.class.getProtectionDomain().getCodeSource().getLocation().toString();
			// "file:/x/plugins/a.jar" becomes "/x/plugins/a.jar", and anything from "!" on is
			// dropped.
			if (path.startsWith("file:")) {
				if (path.length()>5) {
					path=path.substring(5);
				}
				String[] parts = path.split("!");
				path = parts[0];
			} else {
				// Otherwise uses the classpath root URL minus its first five characters.
				URL url = PDFSearchParticipant.class.getResource("/");
				path = url.toString().substring(5);
			}
			File file = new File(path);
			// For the example this is "/x/plugins", the directory getLabel searches for jars.
			return file.getParent();
		}
		catch (Exception e) {
			return null;
		}
	}
	
}
