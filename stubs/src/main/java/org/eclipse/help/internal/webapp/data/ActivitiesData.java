// Stand-in for the help web app's data of the activities shown.
package org.eclipse.help.internal.webapp.data;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActivitiesData extends RequestData {

	public ActivitiesData(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
		super(context, request, response);
	}
}
