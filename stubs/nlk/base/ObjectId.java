/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.base;

import java.io.Serializable;

public class ObjectId implements Serializable {
	private String id;

	public ObjectId(String id) {
		this.id = id;
	}

	public boolean equals(Object object) {
		return (object instanceof ObjectId) && id.equals(((ObjectId) object).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
