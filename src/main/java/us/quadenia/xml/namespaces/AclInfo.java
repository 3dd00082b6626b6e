package us.quadenia.xml.namespaces;

import java.util.Hashtable;

/**
 * An access list: each account id with its permissions.
 */
public class AclInfo {
	/* account id -> Vector of Permission */
	private Hashtable permissions = new Hashtable();

	public Hashtable getPermissions() {
		return permissions;
	}
}
