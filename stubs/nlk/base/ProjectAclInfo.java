/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.base;

import java.util.Hashtable;

/**
 * A folder's access list.
 */
public class ProjectAclInfo {
	/* account id -> Vector of permission ids */
	private Hashtable permissions = new Hashtable();

	public Hashtable getPermissions() {
		return permissions;
	}
}
