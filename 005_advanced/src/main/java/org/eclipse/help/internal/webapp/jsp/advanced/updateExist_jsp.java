/*
 * Renders the update start page and creates the session state that the later update pages read.
 * Each request builds a new UpdateBookData and stores it in the session under "updatebookdata",
 * replacing any earlier one; updateDone_jsp later reads that same attribute. After turning off
 * caching and choosing the text direction and DOCTYPE, the page takes one of two paths. If a
 * remote site is known, it lists the existing documentation with a button to updatePre.jsp;
 * otherwise it shows a no-site message with an OK button that steps back in the parent's history.
 * Errors clear the buffered output and go to the page context, and the finally block releases that
 * context.
 */
package org.eclipse.help.internal.webapp.jsp.advanced;

import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.HttpJspBase;
import org.eclipse.help.internal.webapp.data.RequestData;
import org.eclipse.help.internal.webapp.data.ServletResources;
import org.eclipse.help.internal.webapp.data.UpdateBookData;
import org.eclipse.help.internal.webapp.data.UrlUtil;
import org.eclipse.help.internal.webapp.data.WebappPreferences;

/**
 * Start page as a servlet; the only field is the static include list, and per-user state lives in
 * the session attribute set inside _jspService.
 */
public class updateExist_jsp extends HttpJspBase {

	/**
	 * Shared by every instance; filled once by the static block with the header.jsp and update.css
	 * paths.
	 */
	private static Vector _jspx_includes;
	static {
		_jspx_includes = new Vector( 2 );
		_jspx_includes
				.add( "/advanced/header.jsp" );
		_jspx_includes.add( "/advanced/update.css" );
	}

	/**
	 * Returns the static vector itself, so its contents are exactly the two paths added in the
	 * static block.
	 */
	public List getIncludes() {
		return _jspx_includes;
	}

	public void _jspService( HttpServletRequest request,
			HttpServletResponse response ) throws java.io.IOException,
			ServletException {

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		ServletContext application = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;
		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType( "text/html; charset=UTF-8" );
			// No error page, a session is required (one is created if needed), an 8192-byte buffer
			// and auto-flush; this guarantees the session used for setAttribute below.
			pageContext = _jspxFactory.getPageContext( this, request, response,
					null, true, 8192, true );
			application = pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out
					.write( "\n\r\n\r\n" );

			// Must come before anything reads request parameters, so it precedes RequestData and
			// UpdateBookData construction.
			request.setCharacterEncoding("UTF-8");
			boolean rtl = UrlUtil.isRTL(request,response);
			String dir = rtl?"rtl":"ltr";
			
			RequestData requestData = new RequestData( application, request,  response );

			// Mozilla browsers get the strict HTML 4.01 DOCTYPE; every other browser gets the
			// Transitional one.
			if ( requestData.isMozilla() ) {
				out
						.write( "\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 //EN\">\n" );
			} else {
				out
						.write( "\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n" );
			}

			out.write( "\n" );
			out.write( "\n" );

			// keep the browser from caching this page
			response.setHeader( "Pragma", "no-cache" );
			response.setHeader( "Cache-Control", "no-cache" );
			// An Expires date of 0 is the epoch, so the page counts as already stale; together
			// with the no-cache headers, each visit reaches the server and builds fresh session
			// state.
			response.setDateHeader( "Expires", 0 );

			out.write( " \n\n" );
			// A new object is built on every request, so a visit here discards whatever an earlier
			// UpdateBookData in the session held.
			UpdateBookData data = new UpdateBookData( application, request, response );
			// Stored before the branch on the remote site, so updateDone_jsp can find the
			// attribute whichever branch is rendered.
			session.setAttribute( "updatebookdata", data );

			// A null value selects the no-site branch in the body; any other value selects the
			// listing with the get-update button.
			String remoteSite = data.getRemoteSite();
			WebappPreferences prefs = data.getPrefs();
			// On z/OS the response buffer size comes from the preferences, just as on the
			// completion page.
			if (prefs.isZOS()) {
		         response.setBufferSize(prefs.getResponseBufferSize());
			}
			out.write( "\n" );
			out.write( "<html>\n\n" );

			out.write( "<head>\n" );
			{
				// Defines the localized showDe and hideDe JavaScript globals before update.js is
				// loaded.
				out.write( "<script>\nvar showDe = \"" );
				out.print( ServletResources.getString( "showdescription",
						request ) );
				out.write( "\";\nvar hideDe = \"" );
				out.print( ServletResources.getString( "hidedescription",
						request ) );
				out.write( "\";\n" );
				out.write( "</script>\n" );

			}
			{
				// The script element is closed by the separate write right after this block.
				out.write( "<script language=\"JavaScript\" src=update.js>" );
			}
			out.write( "</script>\n" );
			{
				out
						.write( "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" );
				{
					out.write( "<title>" );
					out.print( ServletResources.getString( "updater", request ) );
					out.write( "</title>\n" );

				}
			}
			{

				out.write( "<style type=\"text/css\">\n" );
				// Fixed style rules identical to the completion page; only the link padding side
				// printed below depends on the direction.
				out.write( "/*********************************************************\n"
						+ "Examplesoft Confidential\n"
						+ "OCO Source Materials\n"
						+ "IEHS-311\n"
						+ "(c) Copyright Examplesoft Ltd 2006.\n"
						+ "All rights reserved.\n"
						+ "\n"
						+ "The source code for this program is not published or otherwise\n"
						+ "divested of its trade secrets, irrespective of what has been \n"
						+ "deposited with the U.S. Copyright Office.\n"
						+ "*****************************************************************/\n"
						+ "\n"
						+ "UL { \n"
						+ "    font-size: 12px;\n"
						+ "    margin-top:0px;\n"
						+ "    margin-buttom:0px;\n"
						+ "\tborder-width:0; \n"
						+ "\tmargin-left:14px; \n"
						+ "}\n"
						+ "\n"
						+ "UL.itemPanel {\n"
						+ "\tfont-size: 15px;\n"
						+ "\tmargin-buttom:0px;\n"
						+ "\tmargin-top:0px;\n"
						+ "\tpadding: 0px;\n"
						+ "\tmargin: 0px;\n"
						+ "\tborder: 0 none;\n"
						+ "}\n"
						+ ".itemPanel {\n"
						+ "\tmargin-buttom:0px;\n"
						+ "\tmargin-top:0px;\n"
						+ "\tpadding: 0px;\n"
						+ "\tmargin: 0px;\n"
						+ "\tborder: 0 none;\n"
						+ "}\n"
						+ "\n"
						+ ".innerPanel { \n"
						+ "    \n"
						+ "    margin-top:5px;\n"
						+ "\tmargin-left:20px;\n"
						+ "\tmargin-buttom:20px;  \n"
						+ "}\n"
						+ "\n"
						+ ".panel {\n"
						+ "\tmargin-top:0px;\n"
						+ "\tborder: 1px solid #999999;\n"
						+ "\tfont-family: \"Arial\", \"Helvetica\", \"sans-serif\";\n"
						+ "}\n"
						+ "\n"
						+ "UL.expanded {\n"
						+ "\tdisplay:block; \n"
						+ "}\n"
						+ "\n"
						+ "UL.collapsed { \n"
						+ "\tdisplay: none;\n"
						+ "}\n"
						+ "\n"
						+ "LI { \n"
						+ "\tmargin-top:0px; \n"
						+ "\tmargin-buttom:0px; \n" );
				out.write( "\tlist-style-image:none;\n" + "\tlist-style-type:none;\n"
						+ "\twhite-space: nowrap;\n"
						+ "\tborder-width:0;\n" );
				out.write( "}\n" +
					    "\n" +
					    "A {\n" +
					    "\ttext-decoration:none; \n" +
					    "\tcolor:WindowText;\n" +
					    "\tpadding-" );
				// With rtl true this emits "padding-left:2px", otherwise "padding-right:2px".
				out.print( rtl?"left":"right" );
				out.write( ":2px;\n" +
					    "\t/* this works in ie5.5, but not in ie5.0  */\n" +
					    "\twhite-space: nowrap;\n" +
					    "}\n" );
				out.write( "\n" );
				out.write( "</style> \n" );

			}
			out.write( "</head>\n" );

			out.write( "<body style=\"margin-top: 0; margin-left: 0; margin-right: 0;\" dir=\"");
			out.print( dir );
			out.write("\">\n");
			{
				out.write( "<br>\n" );
				{
					out
							.write( "<table width=\"100%\" cellspacing=\"0\" cellpadding=\"10\" border=\"0\">\n\t" );
					{
						out.write( "<tr>\n\t\t" );
						{
							out.write( "<td>\n\t\t\t\t" );
							{
								// Both branches open a panel div and an innerPanel div and leave
								// them open; the shared closing writes after the branch depend on
								// that.
								if (null != remoteSite) {
									out
											.write( "\n\t\t\t\n\t\t\t\t" );
									{
										out.write( "<h3>" );
										{
											out
													.print( ServletResources
															.getString(
																	"updateLocalTitle",
																	request ) );
											out.write( "</h3>\n\t\t\t\t" );

										}
									}

									{
										out
												.write( "<div class='panel'>\n\t\t\t\t\t" );

										{
											out
													.write( "<div class='innerPanel'>\n\t\t\t\t\t\t" );

											{
												out
														.write( "<ul class=\"itemPanel\">\n\t\t\t\t\t\t" );

												// getExistingDocs returns a string printed unescaped
												// inside the ul.
												out.print( data
														.getExistingDocs() );
												out
														.write( "\n\t\t\t\t\t\t" );
												out.write( "</ul>\n\t\t\t\t\t\t" );

											}
											{
												out
														.write( "<p>\n\t\t\t\t\t\t\t" );

												{
													out
															.write( "<div align=\"" );
													out.print( rtl?"left":"right" );
													out
															.write( "\" style=\"margin-right:20px;\">\n\t\t\t\t\t\t\t\t" );

													// The URL is relative, so updatePre.jsp is resolved
													// against the directory of this page.
													out
															.write( "<input\n\t\t\t\t\t\t\t\tonclick=\"window.location='updatePre.jsp'\" type=\"button\"\n\t\t\t\t\t\t\t\tvalue=\"" );
													out.print( ServletResources
															.getString(
																	"btnGetUpdate",
																	request ) );
													out.write( "\">\n\t\t\t\t\t\t\t" );
													out.write( "</div>\n\t\t\t\t\t\t" );
												}

												out
														.write( "</p>\n\t\t\t\t" );

											}
										}

									}
								} else {
									// No remote site: the h3 holds only a non-breaking space,
									// followed by a bold noSite message and three line breaks.
									out
											.write( "\n\t\t\t\t\t" );
									out.write( "<h3>&nbsp;" );
									out.write( "</h3>\n\t\t\t\t\t" );

									out
											.write( "<div class='panel'>\n\t\t\t\t\t" );

									out
											.write( "<div class='innerPanel'>\n\t\t\t\t\t" );

									{
										out.write( "<b>" );
										out.print( ServletResources.getString(
												"noSite", request ) );
										out.write( "</b>\n\t\t\t\t\t" );

									}
									out.write( "<br />\n\t\t\t\t\t" );

									out.write( "<br />\n\t\t\t\t\t" );

									out.write( "<br />\n\t\t\t\t\t" );

									out
											.write( "<div align=\"" );
									out.print( rtl?"left":"right" );
									out.write( "\" style=\"margin-right:20px;\">\n\t\t\t\t\t\t" );

									// OK moves the parent frame back one history entry rather than
									// loading a new page.
									out
											.write( "<input onClick=\"parent.history.back();\" type=\"button\" value=\"" );
									out.print( ServletResources.getString("OK", request ) );
									out
											.write( "\" class=\"EM.UILabel\" >\n\t\t\t\t\t" );

									out.write( "</div>\n\t\t\t\t" );

								}
								// These closing tags end the innerPanel and panel divs opened in
								// either branch, then the cell, row and table; any change to a
								// branch must keep exactly those two divs open.
								out.write( "\n\t\t\t\t\t" );

								out.write( "</div>\n\t\t\t\t" );

								out.write( "</div>\n\t\t" );

								out.write( "</td>\n\t" );

								out.write( "</tr>\n" );
							}
							out.write( "</table>\n" );
							out.write( "</body>\n" );
							out.write( "</html>\n" );

						}

					}
				}
			}
		} catch ( Throwable t ) {
			// A buffer size of zero means the output was written straight through and can no
			// longer be cleared.
			if ( out != null && out.getBufferSize() != 0 )
				out.clearBuffer();
			if ( pageContext != null ) pageContext.handlePageException( t );
		} finally {
			// Runs after both success and failure, returning the page context to the factory that
			// created it.
			if ( _jspxFactory != null ) _jspxFactory.releasePageContext( pageContext );
		}
	}

}
