/*
 * Defines the cmap XML namespace URI and the part-list QName built in it.
 */
package us.quadenia.xml.namespaces;

import javax.xml.namespace.QName;

public class CmapNamespace {
	public final static String NAMESPACE = "http://cmap.ihmc.us/xml/cmap/";
	public final static QName PART_LIST = new QName(NAMESPACE, "part-list");
}
