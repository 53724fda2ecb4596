package net.sollano.pegdown.uml;

/**
 * Renders a verbatim block of one type, with pegdown's serialize(VerbatimNode, Printer).
 */
public interface VerbatimSerializer extends org.pegdown.VerbatimSerializer {
}
