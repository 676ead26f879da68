// Stand-in for the help system's topic, read from a toc file: <topic label href> with nested
// topics and criteria as child elements <criteria name="os" value="win32,linux"/>.
package org.eclipse.help.internal.toc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.help.ITopic;
import org.eclipse.help.internal.model.ITopicElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a topic and its whole subtree from its element, linking each child to its parent. Only
 * direct child elements count. Criteria with the same name merge into one list, and each value is
 * split on commas and trimmed, so value="win32, linux" adds win32 and linux.
 */
public class Topic implements ITopicElement, ITopic {

	private final Topic parent;

	private final String label;

	private final String href;

	private final HashMap criteria;

	private final List topics;

	Topic(Topic parent, Element element) {
		this.parent = parent;
		label = element.getAttribute("label");
		href = element.getAttribute("href");
		criteria = criteria(element);
		topics = topics(element, this);
	}

	public String getLabel() {
		return label;
	}

	public String getHref() {
		return href;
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

	/** The ancestor topics, from the top level down to the parent. */
	public ITopic[] getPathInToc(Toc toc) {
		LinkedList path = new LinkedList();
		for (Topic ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
			path.addFirst(ancestor);
		}
		return (ITopic[]) path.toArray(new ITopic[path.size()]);
	}

	static HashMap criteria(Element element) {
		HashMap criteria = new HashMap();
		List elements = children(element, "criteria");
		for (int i = 0; i < elements.size(); i++) {
			Element criterion = (Element) elements.get(i);
			List values = (List) criteria.computeIfAbsent(criterion.getAttribute("name"), name -> new ArrayList());
			String[] written = criterion.getAttribute("value").split(",");
			for (int j = 0; j < written.length; j++) {
				values.add(written[j].trim());
			}
		}
		return criteria;
	}

	static List topics(Element element, Topic parent) {
		List topics = children(element, "topic");
		for (int i = 0; i < topics.size(); i++) {
			topics.set(i, new Topic(parent, (Element) topics.get(i)));
		}
		return topics;
	}

	private static List children(Element element, String name) {
		List children = new ArrayList();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) {
				children.add(nodes.item(i));
			}
		}
		return children;
	}
}
