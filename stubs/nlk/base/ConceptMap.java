/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.base;

import java.io.Serializable;

/**
 * A decoded concept map: keeps its CXL text.
 */
public class ConceptMap implements Serializable {
	private String cxl;

	public ConceptMap(String cxl) {
		this.cxl = cxl;
	}

	public String getCXL() {
		return cxl;
	}
}
