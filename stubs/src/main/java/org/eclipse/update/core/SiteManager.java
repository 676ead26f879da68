// Stand-in for the update manager's access to sites. The local site is the folder the product is
// installed in; a remote site, reached by URL (file: or http:), lists its features in site.xml:
// <site><feature id="..." version="..."/></site>.
package org.eclipse.update.core;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.internal.core.ConfiguredSite;
import org.eclipse.update.internal.core.Feature;
import org.eclipse.update.internal.core.Site;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SiteManager {

	public static ILocalSite getLocalSite() throws CoreException {
		IConfiguredSite[] sites = { new ConfiguredSite(Platform.getInstallFolder()) };
		return () -> () -> sites;
	}

	public static ISite getSite(URL siteURL, IProgressMonitor monitor) throws CoreException {
		try (InputStream in = new URL(siteURL, "site.xml").openStream()) {
			NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("feature");
			List features = new ArrayList();
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				features.add(new Feature(siteURL, entry.getAttribute("id"), entry.getAttribute("version")));
			}
			return new Site(siteURL, features);
		} catch (Exception e) {
			throw new CoreException("cannot read site " + siteURL, e);
		}
	}
}
