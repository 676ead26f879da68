// Stand-in for the update manager's feature and its reference: the folder
// features/<id>_<version>/ of a site, described by its feature.xml (attributes id, version,
// label; an optional description element; a plugin element, with id and version, per plug-in). A plug-in's
// file on the site is plugins/<id>_<version>.jar.
package org.eclipse.update.internal.core;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.core.VersionedIdentifier;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Feature implements IFeatureReference, IFeature {

	private final URL site;

	private final VersionedIdentifier identifier;

	private Element xml;

	public Feature(URL site, String id, String version) {
		this.site = site;
		identifier = new VersionedIdentifier(id, version);
	}

	public URL getSite() {
		return site;
	}

	/** The feature's folder, relative to its site. */
	public String getPath() {
		return "features/" + identifier + "/";
	}

	public VersionedIdentifier getVersionedIdentifier() {
		return identifier;
	}

	public IFeature getFeature(IProgressMonitor monitor) throws CoreException {
		if (monitor != null) {
			monitor.beginTask(identifier.toString(), getPluginFiles().length);
		}
		return this;
	}

	public String getName() {
		return xml == null ? null : getLabel();
	}

	public String getLabel() {
		return xml.getAttribute("label");
	}

	/** Null when the feature.xml has no description element. */
	public IURLEntry getDescription() {
		NodeList descriptions = xml.getElementsByTagName("description");
		if (descriptions.getLength() == 0) {
			return null;
		}
		String text = descriptions.item(0).getTextContent().trim();
		return () -> text;
	}

	public int getPluginEntryCount() {
		return xml.getElementsByTagName("plugin").getLength();
	}

	/** The files of the feature's plug-ins, relative to its site; reads the feature.xml. */
	public String[] getPluginFiles() throws CoreException {
		if (xml == null) {
			try (InputStream in = new URL(site, getPath() + "feature.xml").openStream()) {
				xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} catch (Exception e) {
				throw new CoreException("cannot read feature " + identifier + " of " + site, e);
			}
		}
		NodeList plugins = xml.getElementsByTagName("plugin");
		String[] files = new String[plugins.getLength()];
		for (int i = 0; i < files.length; i++) {
			Element plugin = (Element) plugins.item(i);
			files[i] = "plugins/" + plugin.getAttribute("id") + "_" + plugin.getAttribute("version") + ".jar";
		}
		return files;
	}
}
