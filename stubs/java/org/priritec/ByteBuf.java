// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import java.nio.charset.Charset;

public final class ByteBuf {
	final io.netty.buffer.ByteBuf b;

	ByteBuf(io.netty.buffer.ByteBuf b) { this.b = b; }

	/** readableBytes() */
	public int f() { return b.readableBytes(); }
	/** retain() */
	public ByteBuf u() { b.retain(); return this; }
	/** toString(charset) */
	public String a(Charset charset) { return b.toString(charset); }
}
