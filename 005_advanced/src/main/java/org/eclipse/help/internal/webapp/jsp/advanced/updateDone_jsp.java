/*
 * Renders the page shown after an update finishes, built from the UpdateBookData that
 * updateExist_jsp stored in the HTTP session under "updatebookdata". _jspService gets a page
 * context with a session and picks the text direction and DOCTYPE from the request. It then
 * refreshes the session data for this request and writes inline script and CSS, followed by one
 * result section for each selection list that is not null. All markup goes through the buffered
 * JspWriter, so when a step throws, the catch drops what is still buffered and passes the error to
 * the page context. The finally block then releases that context.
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
 * Completion page as a servlet; the container calls _jspService once per request, and the only
 * field is the static include list, so no request state is kept between calls.
 */
public class updateDone_jsp extends HttpJspBase {

	/**
	 * Shared by every instance of the class; the static block fills it once with two include
	 * paths, and nothing in this class changes it afterwards.
	 */
	private static Vector _jspx_includes;
	static {
		_jspx_includes = new Vector( 2 );
		_jspx_includes.add( "/advanced/header.jsp" );
		_jspx_includes.add( "/advanced/update.css" );
	}

	/**
	 * Returns the static vector itself, so callers see exactly the two paths added in the static
	 * block.
	 */
	public List getIncludes() {
		return _jspx_includes;
	}

	/**
	 * Writes the whole page for one request. The session lookup comes before any HTML tag, so a
	 * missing UpdateBookData fails while only whitespace and the DOCTYPE are in the buffer.
	 */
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
			// The arguments mean no error page URL, a session is required (one is created if
			// absent), an 8192-byte output buffer, and auto-flush on; getSession below therefore
			// returns a session.
			pageContext = _jspxFactory.getPageContext( this, request, response,
					null, true, 8192, true );
			application = pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out
					.write( "\n\r\n\r\n" );

			// This takes effect only while no request parameter has been read yet, which is why it
			// comes before RequestData, UpdateBookData and the resource lookups are built.
			request.setCharacterEncoding("UTF-8");
			// When true, the body gets dir="rtl", link padding goes on the left, and the button
			// row is left-aligned; when false, each of these is mirrored.
			boolean rtl = UrlUtil.isRTL(request,response);
			String dir = rtl?"rtl":"ltr";
			
			RequestData requestData = new RequestData( application, request,  response );

			// Browsers that RequestData reports as Mozilla get the strict HTML 4.01 DOCTYPE, and
			// all others get the Transitional one.
			if ( requestData.isMozilla() ) {
				out
						.write( "\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 //EN\">\n" );
			} else {
				out
						.write( "\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n" );
			}

			out.write( "\n" );

			// The session must already hold the UpdateBookData that updateExist.jsp keeps under
			// "updatebookdata". If it does not, bookData is null and initData throws; the catch below
			// then drops the buffered output and passes the exception to the page context.
			UpdateBookData bookData = (UpdateBookData) session.getValue( "updatebookdata" );
			// Binds the session object to this request and response before getPrefs,
			// getSelectedUpdates, getSelectedItems and getRootPath are called below.
			bookData.initData( response, request );
			
			WebappPreferences prefs = bookData.getPrefs();
			// l10n information
			String filterName = ServletResources.getString("InfoCenterFilter",
					request);
            
            // on z/OS the response buffer size comes from the preferences
            if (prefs.isZOS()) {
               response.setBufferSize(prefs.getResponseBufferSize());
          	} 

			out.write( "\n<html>\n" );

			out.write( "<head>\n" );
			out
					.write( "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" );
			{
				out.write( "<title>" );
				out.print( ServletResources.getString( "updater", request ) );
				out.write( "</title>\n" );
			}
			// The two localized strings become the JavaScript globals showDe and hideDe, defined
			// before update.js is loaded.
			out.write( "<script>\nvar showDe = \"" );
			out.print( ServletResources.getString( "showdescription", request ) );
			out.write( "\";\nvar hideDe = \"" );
			out.print( ServletResources.getString( "hidedescription", request ) );
			out.write( "\";\n" );
			out.write( "</script>\n" );
			{
				out
						.write( "<script language=\"JavaScript\" src=update.js>\n" );
			}

			out.write( "</script>\n\n\n" );
			{
				out.write( "<style type=\"text/css\">\n" );
				// Fixed style rules; the only part that depends on the request is the side of the
				// link padding, printed a few writes further on.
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
				out.write( "\tlist-style-image:none;\n"
						+ "\tlist-style-type:none;\n"
						+ "\twhite-space: nowrap;\n"
						+ "\tborder-width:0;\n" );
				out.write( "}\n" +
					    "\n" +
					    "A {\n" +
					    "\ttext-decoration:none; \n" +
					    "\tcolor:WindowText;\n" +
					    "\tpadding-" );
				// Example: with rtl true this emits "padding-left:2px", otherwise
				// "padding-right:2px".
				out.print( rtl?"left":"right" );
				out.write( ":2px;\n" +
					    "\t/* this works in ie5.5, but not in ie5.0  */\n" +
					    "\twhite-space: nowrap;\n" +
					    "}\n" );
				out.write( "\n" );
				out.write( "</style>  \n" );

			}
			out.write( "</head>\n\n" );
			out.write( "<body onload=\"\" dir=\"" );
			out.print( dir);
			out
			.write( "\"\n\tstyle=\"margin-top: 0; margin-left: 0; margin-right: 0;\">\n" );
			out.write( "<br>\n" );
			out
					.write( "<table width=\"100%\" cellspacing=\"0\" cellpadding=\"10\" border=\"0\">\n" );
			{
				out.write( "<tr>" );
				{
					out.write( "<td>" );
					{
						out.write( "<p>\n" );
						{
							out.write( "<h3>" );
							out.print( ServletResources.getString(
									"completeTitle", request ) );
							out.write( "</h3>\n" );
						}
						{
							out.write( "<div class=\"panel\">" );

							{
								out
										.write( "<div class=\"innerPanel\">\n\n" );

								// Each result section depends only on a null test, so an empty
								// list still produces its heading and an empty ul element.
								if ( null != bookData.getSelectedUpdates() ) {
									out.write( "\n\n" );
									{
										out.write( "<h4>" );
										out
												.print( ServletResources
														.getString(
																"resultUpdate",
																request ) );
										out.write( "</h4>\n" );
									}
									{
										out.write( "<ul class=\"itemPanel\">\n" );

										// printSuccessDownloads returns a string printed unescaped
										// between the ul tags; the same method serves both lists.
										out
												.print( bookData
														.printSuccessDownloads( bookData
																.getSelectedUpdates() ) );

										out.write( "\n" );
										out.write( "</ul>\n" );
									}

								}
								// Same layout as the updates section, but for the selected new
								// features and with the resultNewFeature heading.
								if ( null != bookData.getSelectedItems() ) {
									{
										out.write( "\n" );
										{
											out.write( "<h4>" );
											out
													.print( ServletResources
															.getString(
																	"resultNewFeature",
																	request ) );
											out.write( "</h4>\n" );
										}
										{
											out
													.write( "<ul class=\"itemPanel\">\n" );

											out
													.print( bookData
															.printSuccessDownloads( bookData
																	.getSelectedItems() ) );

											out.write( "\n" );
											out.write( "</ul>\n" );
										}

									}
								}

								out.write( "\n" );
								out.write( "</p>\n  " );
								{

									out.write( "<div align=\"" );
									out.print( rtl?"left":"right" );
									out
											.write( "\" style=\"margin-right:20px;\">" );

									// The click sets the location of the window three frames up to
									// "/" + getRootPath() + "/index.jsp"; for example, a root path
									// of help gives /help/index.jsp.
									out
											.write( "<input onClick=\"parent.parent.parent.window.location='/" );

									out.print( bookData.getRootPath() );

									out
											.write( "/index.jsp';\" type=\"button\" value=\"" );
									out.print( ServletResources.getString(
											"resultButton", request ) );
									out
											.write( "\" class=\"EM.UILabel\" >" );

									out.write( "</div>\n" );

								}
								out.write( "<br>\n" );

								out.write( "</div>" );
							}
							out.write( "</div>\n" );

						}
						out.write( "</td>" );
					}
					out.write( "</tr>" );

				}
				out.write( "</table>\n" );
				out.write( "</body>\n" );
				out.write( "</html>\n" );

			}
		} catch ( Throwable t ) {
			// Only a buffered writer can be cleared; with a zero buffer size, the partial output
			// has already gone to the client.
			if ( out != null && out.getBufferSize() != 0 )
				out.clearBuffer();
			if ( pageContext != null ) pageContext.handlePageException( t );
		} finally {
			// Runs after both success and failure, returning the page context obtained at the
			// start to the same factory.
			if ( _jspxFactory != null ) _jspxFactory.releasePageContext( pageContext );
		}
	}

}
