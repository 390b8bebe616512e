// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import java.io.IOException;
import java.nio.charset.Charset;

/** The content of a request (asString) or of a ResponseBuilder (write). */
public final class Body {
	private final io.netty.buffer.ByteBuf b;

	Body(io.netty.buffer.ByteBuf b) { this.b = b; }

	public String asString(Charset charset) throws IOException { return b.toString(charset); }

	public void write(byte[] data) { b.writeBytes(data); }
}
