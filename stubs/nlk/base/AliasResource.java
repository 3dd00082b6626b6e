/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.base;

import java.io.Serializable;

/**
 * A resource that points at another.
 */
public class AliasResource implements Serializable {
	private ObjectId targetId;

	public AliasResource(ObjectId targetId) {
		this.targetId = targetId;
	}

	public ObjectId getTargetId() {
		return targetId;
	}
}
