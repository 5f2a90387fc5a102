package com.bellavik.parts;

/**
 * <i><b>not yet implemented</b></i>
 *
 */
public class XMLReader {
}
