// Stand-in for the help web app's request data: the browser and the web app's preferences.
package org.eclipse.help.internal.webapp.data;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestData {

	private final boolean mozilla;

	private final WebappPreferences preferences = new WebappPreferences();

	public RequestData(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
		String agent = String.valueOf(request.getHeader("User-Agent")).toLowerCase();
		mozilla = agent.contains("mozilla/5") && !agent.contains("msie");
	}

	public boolean isMozilla() {
		return mozilla;
	}

	public WebappPreferences getPrefs() {
		return preferences;
	}
}
