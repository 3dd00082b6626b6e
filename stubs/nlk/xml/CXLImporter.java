/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nlk.base.ConceptMap;

public class CXLImporter {
	/**
	 * Decodes CXL: a map when the root element is cmap, else null.
	 */
	public static ConceptMap getDecodedMap(InputStream stream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte buffer[] = new byte[8192];
		int count = 0;

		while ((count = stream.read(buffer)) >= 0) {
			output.write(buffer, 0, count);
		}
		String cxl = output.toString("UTF-8");

		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();

			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = factory
				.createXMLStreamReader(new StringReader(cxl));

			if (reader.nextTag() == XMLStreamReader.START_ELEMENT
				&& reader.getLocalName().equals("cmap") == true) {
				return new ConceptMap(cxl);
			}
		} catch (XMLStreamException x) {
			// Not XML: not a map
		}
		return null;
	}
}
