/*
 * Returns a fixed JSON object reporting the version, with the current license message appended to
 * the Browser field. Protocol version is "1.0", and User-Agent and WebKit-Version are empty. A
 * SendException only prints its stack trace, so the response is returned with no JSON body.
 */
package org.priritec;

final class VersionHandler extends AnnotatedRouteHandler {
	VersionHandler(SessionRegistry server, String path) {
		super(path);
	}

	@Override
	public final HttpResponse handle(HttpRequest request) {
		ResponseBuilder response=new ResponseBuilder(HttpVersion.HTTP_1_1, HttpStatus.OK);
		try {
			// create JSON string with version details
			String version="4.5.8";
			String protocolVersion="1.0";
			String json=new JsonBuilder()
				.startObject()
					.key("Browser").value("Version/"+version+" pririTec/"+LicenseManager.getLicenseMessage())
					.key("Protocol-Version").value(protocolVersion)
					.key("User-Agent").value("")
					.key("WebKit-Version").value("")
				.endObject()
				.toString();
			// build response			
			response.headers.add("Content-type", "application/json");
			response.body().write(json.getBytes());
		} catch (SendException se) {
			se.printStackTrace();
		}
		return response;
	}

}
