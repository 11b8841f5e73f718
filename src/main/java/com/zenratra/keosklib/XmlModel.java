package com.zenratra.keosklib;

/**
 * Marker for the classes that simple-xml reads from the server's XML.
 */
public interface XmlModel {

}
