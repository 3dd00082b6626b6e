/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.base;

import java.util.Date;

public class ResourceInfo {
	private ObjectId resourceId;
	private String resourceName;
	private MIMEType mimeType;
	private Date timeModified;
	/* The folder the resource is in; the root folder's is its own id */
	private ObjectId cachedProjectId;

	public ObjectId getResourceId() {
		return resourceId;
	}

	public void setResourceId(ObjectId resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getFilename() {
		return resourceName;
	}

	public MIMEType getResourceMIMETypeRef() {
		return mimeType;
	}

	public void setResourceMIMETypeRef(MIMEType mimeType) {
		this.mimeType = mimeType;
	}

	public Date getTimeResourceModifiedRef() {
		return timeModified;
	}

	public void setTimeResourceModifiedRef(Date timeModified) {
		this.timeModified = timeModified;
	}

	public ObjectId getCachedProjectId() {
		return cachedProjectId;
	}

	public void setCachedProjectId(ObjectId cachedProjectId) {
		this.cachedProjectId = cachedProjectId;
	}
}
