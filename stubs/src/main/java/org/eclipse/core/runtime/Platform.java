// Stand-in for the platform runtime. The product is installed in the folder named by the system
// property osgi.install.area (else the working folder); its plug-ins are the folders of plugins/
// there, each named by plug-in id and holding a plugin.xml, from which the extension registry is
// read.
package org.eclipse.core.runtime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Platform {

	private Platform() {
	}

	public static File getInstallFolder() {
		return new File(System.getProperty("osgi.install.area", "."));
	}

	public static IExtensionRegistry getExtensionRegistry() {
		// Unlike the platform's registry, which gives null for an extension point that is not
		// defined, this stub always gives a point, empty when no plugin.xml names it. It also
		// rereads every plugin.xml on each call.
		return (namespace, extensionPointName) -> {
			List extensions = new ArrayList();
			File[] plugins = new File(getInstallFolder(), "plugins").listFiles();
			for (int i = 0; plugins != null && i < plugins.length; i++) {
				File manifest = new File(plugins[i], "plugin.xml");
				if (manifest.isFile()) {
					NodeList points = parse(manifest).getElementsByTagName("extension");
					for (int j = 0; j < points.getLength(); j++) {
						Element point = (Element) points.item(j);
						if (point.getAttribute("point").equals(namespace + "." + extensionPointName)) {
							extensions.add(extension(plugins[i].getName(), point));
						}
					}
				}
			}
			return () -> (IExtension[]) extensions.toArray(new IExtension[extensions.size()]);
		};
	}

	private static IExtension extension(String pluginId, Element extension) {
		List elements = new ArrayList();
		NodeList children = extension.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) children.item(i);
				elements.add(new IConfigurationElement() {
					public String getName() {
						return element.getTagName();
					}

					public String getAttribute(String name) {
						return element.hasAttribute(name) ? element.getAttribute(name) : null;
					}
				});
			}
		}
		return new IExtension() {
			public String getNamespace() {
				return pluginId;
			}

			public IConfigurationElement[] getConfigurationElements() {
				return (IConfigurationElement[]) elements.toArray(new IConfigurationElement[elements.size()]);
			}
		};
	}

	private static Element parse(File file) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}
}
