// Stand-in for the help system's table of contents, read from a plug-in's toc file:
// <toc label> with nested topics and criteria as child elements.
package org.eclipse.help.internal.toc;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IFilterableResource;
import org.eclipse.help.internal.model.INavigationElement;
import org.w3c.dom.Element;

/**
 * Parses its toc file when it is made, from plugins/<plug-in id>/<href> under the install folder,
 * and fixes the label, criteria and child topics then.
 */
public class Toc implements INavigationElement, IFilterableResource {

	private final TocFile tocFile;

	private final String label;

	private final HashMap criteria;

	private final List topics;

	public Toc(TocFile tocFile) throws Exception {
		this.tocFile = tocFile;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(
				Platform.getInstallFolder(), "plugins/" + tocFile.getPluginID() + "/" + tocFile.getHref()))
				.getDocumentElement();
		label = root.getAttribute("label");
		criteria = Topic.criteria(root);
		topics = Topic.topics(root, null);
	}

	public TocFile getTocFile() {
		return tocFile;
	}

	public String getLabel() {
		return label;
	}

	public HashMap getCriteria() {
		return criteria;
	}

	public List getChildTopics() {
		return topics;
	}

	public List getChildren() {
		return topics;
	}
}
