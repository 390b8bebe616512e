package org.priritec;

/**
 * Starts a JSON text: new JsonBuilder().object()...endObject().toString(). See JsonWriter.
 */
public final class JsonBuilder extends JsonWriter {
}
