/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.base;

import nlk.exception.InvalidParameterXcp;

public class MIMEType {
	private String majorType;
	private String minorType;

	public MIMEType(String majorType, String minorType) {
		this.majorType = majorType;
		this.minorType = minorType;
	}

	/**
	 * Parses "major/minor".
	 */
	public MIMEType(String mimeType) throws InvalidParameterXcp {
		int slash = mimeType.indexOf('/');

		if (slash < 0) {
			throw new InvalidParameterXcp("Not a MIME type: " + mimeType);
		}
		majorType = mimeType.substring(0, slash);
		minorType = mimeType.substring(slash + 1);
	}

	public String getMajorType() {
		return majorType;
	}

	public boolean equals(Object object) {
		return (object instanceof MIMEType) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return majorType + "/" + minorType;
	}
}
