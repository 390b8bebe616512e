// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class DecoderResult {
	private final io.netty.handler.codec.DecoderResult d;

	DecoderResult(io.netty.handler.codec.DecoderResult d) { this.d = d; }

	/** isSuccess() */
	public boolean a() { return d.isSuccess(); }
}
