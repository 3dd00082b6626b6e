package us.quadenia.xml.namespaces;

import java.util.Vector;

/**
 * The ids of a folder's account managers.
 */
public class AccManagerInfo {
	private Vector accountIds = new Vector();

	public Vector getAccountIds() {
		return accountIds;
	}
}
