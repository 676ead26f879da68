// Stand-in for the help web app's URL utilities: whether a request's locale writes right to left.
package org.eclipse.help.internal.webapp.data;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UrlUtil {

	private static final List RTL_LANGUAGES = Arrays.asList("ar", "fa", "he", "iw", "ur");

	public static boolean isRTL(HttpServletRequest request, HttpServletResponse response) {
		return RTL_LANGUAGES.contains(request.getLocale().getLanguage());
	}
}
