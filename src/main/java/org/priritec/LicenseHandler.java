/*
 * Serves the license page and takes license uploads under "/license". A GET renders HTML with the
 * license state and an upload form. The form posts to "/license/upload/<browser time in ms>". The
 * POST branch checks that time, writes the license, and stores the result in licenseMessage. It
 * then redirects to "/", and the next GET shows that stored message, so the two branches share
 * that field across requests.
 */
package org.priritec;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

final class LicenseHandler extends AnnotatedRouteHandler {
	private SessionRegistry server;
	private Object licenseMessage;
	
	LicenseHandler(SessionRegistry server) {
		super();		
		this.server=server;
	}
	
	@Override
	public final boolean matches(Object message) {
		// Only HttpRequest messages whose parsed path begins with "/license" reach handle.
		if (message instanceof HttpRequest) {
			UriParser parser=new UriParser(((HttpRequest)message).uri());
			return parser.path().startsWith("/license");
		} else {
			return false;
		}
	}
	
	@Override
	public final HttpResponse handle(HttpRequest request) {
		ResponseBuilder response=new ResponseBuilder(HttpVersion.HTTP_1_1, HttpStatus.OK);
		response.headers.add("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
		// POST is only for "/license/upload". Every other request, including a POST elsewhere
		// under "/license", falls through to the page rendering below.
		if (HttpMethod.POST.equals(request.method()) && request.uri().startsWith("/license/upload")) {
			try {
				String fileUploadData=request.body().asString(Charset.defaultCharset());

				// Both markers must be found after index 0. A body that starts exactly with
				// "<license" is rejected, as is one with no closing tag.
				int s=fileUploadData.indexOf("<license");
				int e=fileUploadData.indexOf("</license>");
				// Clearing the message here means that if checkLicense throws below, the next GET
				// runs checkLicense again instead of showing an old message.
				licenseMessage=null;
				if ((s>0)&&(e>0)) {
					// check that the time in the URL lies within 4 hours of the current time
					int p=request.uri().lastIndexOf("/");
					if (p>0) {
						// Takes the text after the last slash as a millisecond timestamp. If it
						// does not parse, time stays 0, which always falls outside the window
						// below.
						String timeRequested=request.uri().substring(p+1);
						Calendar cal=Calendar.getInstance();
						long time=0;
						try {
							time=Long.parseLong(timeRequested);
						} catch (NumberFormatException nfe) {
							// ignore
						}
						long currentTime=cal.getTime().getTime();
						// The window is 4*60*60*1000 = 14,400,000 ms on either side of now. With
						// now at T, a suffix of T-14,400,001 is rejected and one of T-14,400,000
						// is accepted.
						if ((time<currentTime-4*60*60*1000)||(time>currentTime+4*60*60*1000)) {
							licenseMessage="License expired (2) : "+escapeHtml(timeRequested);
							response.status(HttpStatus.FOUND).headers().add("Location", "/");
						} else {
							// 10 is the length of "</license>", so the stored text runs from the
							// opening tag through the closing tag inclusive.
							String licenseData=fileUploadData.substring(s, e+10);
							LicenseManager.writeLicenseFile(licenseData);
							try {
								licenseMessage=LicenseManager.checkLicense("pririTec", "4.5.8");
							} catch (LicenseException le) {
								// ignore
							}
							response.status(HttpStatus.FOUND).headers().add("Location", "/");
						}
					} else {
						licenseMessage="License expired (1)";
						response.status(HttpStatus.FOUND).headers().add("Location", "/");
					}
				} else {
					licenseMessage="File does not contain a valid license (1)";
					response.status(HttpStatus.FOUND).headers().add("Location", "/");
				}
			} catch (IOException se) {
				licenseMessage="File does not contain a valid license (2)";
				response.status(HttpStatus.FOUND).headers().add("Location", "/");				
			}
		} else {
			StringBuilder body=new StringBuilder();			
			body.append("<!DOCTYPE html><html><body style='font-family:verdana'>");			
			try {
				// Reuses a message left by an upload or an earlier GET; checkLicense is only
				// called when none is stored.
				if (licenseMessage==null) {
					licenseMessage=LicenseManager.checkLicense("pririTec", "4.5.8");
				}				
				// The "-nl" logo variant is chosen whenever isLicensed is false.
				body.append("<img src=\"https://www.vendor.example/assets/img/logo-315"+(LicenseManager.isLicensed()?"":"-nl")+".png\"><br /><h1>pririTec"+" 4.5.8"+"</h1>");				
				body.append("<p>"+licenseMessage+"</p>");				
			} catch (LicenseException le) {
				body.append("<img src=\"https://www.vendor.example/assets/img/logo-315-nl.png\"><br /><h1>pririTec "+"4.5.8"+"</h1>");
				body.append("<p style='color:red'>"+le.getMessage()+"</p>");		
				Log2.error("DebugServer", le.getMessage());
			}	
			// The client script puts the browser's current time into the form action, which
			// supplies the timestamp checked on upload.
			body.append("<script>document.write(\"<form enctype='multipart/form-data' action='/license/upload/\" + new Date().getTime() + \"' method='post'>\");</script>");			
			// Unlicensed users also get a link that starts a limited session with the registry's
			// sessionId, after the registry is refreshed.
			if (!LicenseManager.isLicensed()) {
				server.refresh();
				body.append("<p>If you have a license, please use the dialog below to upload it.<br />Otherwise, <a target='_blank' href='https://www.vendor.example/#!/buy'>visit our store</a> to purchase a license or <a href='/?id="+server.sessionId+"'>start a limited session</a> without a license.</p>");				
			}			
			body.append("Upload license: <input style='background-color:grey' name='upload' type='file'/>&nbsp;");
			body.append("<input type='submit' value='Upload'/></form>");
			body.append("</body></html>");
			byte[] data=body.toString().getBytes();			
			// The content length is the encoded byte count, which can differ from the
			// StringBuilder's character count.
			HttpResponseUtil.setContentLength(response, data.length);
			response.body().write(data);
		}
		return response;
	}

	/**
	 * Replaces the five HTML-special characters with entities so the echoed timestamp text cannot
	 * inject markup.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb=new StringBuilder(text.length());
		for (int i=0; i<text.length(); i++) {
			char c=text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
