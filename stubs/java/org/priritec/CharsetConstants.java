// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import java.nio.charset.Charset;

public final class CharsetConstants {
	public static final Charset a = io.netty.util.CharsetUtil.UTF_8;

	private CharsetConstants() { }
}
