// Stand-in for the help web app's strings: read from org/eclipse/help/internal/webapp/WebappResources
// properties on the classpath in the request's locale; the key itself where there is no string.
package org.eclipse.help.internal.webapp.data;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class ServletResources {

	public static String getString(String name, HttpServletRequest request) {
		try {
			return ResourceBundle.getBundle("org.eclipse.help.internal.webapp.WebappResources", request.getLocale())
					.getString(name);
		} catch (MissingResourceException e) {
			return name;
		}
	}
}
