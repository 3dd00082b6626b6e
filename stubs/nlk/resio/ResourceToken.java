/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.resio;

/**
 * Handed out with a reader: carries the content type.
 */
public class ResourceToken {
	private String contentType;

	public ResourceToken(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}
}
