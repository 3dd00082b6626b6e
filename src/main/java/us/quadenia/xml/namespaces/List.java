package us.quadenia.xml.namespaces;

import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * A list of metadata, named by its QName.
 */
public class List {
	private QName qName;
	private Vector elementList = new Vector();

	public QName getQName() {
		return qName;
	}

	public void setQName(QName qName) {
		this.qName = qName;
	}

	public Vector getElementList() {
		return elementList;
	}
}
