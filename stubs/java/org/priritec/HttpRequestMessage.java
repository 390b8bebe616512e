// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

/** An HTTP object passing through the proxy; only its type is used. */
public interface HttpRequestMessage {}
