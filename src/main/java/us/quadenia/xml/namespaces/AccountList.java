package us.quadenia.xml.namespaces;

import java.util.Vector;

/**
 * The account ids of the caller.
 */
public class AccountList {
	private Vector accounts = new Vector();

	public Vector getAccounts() {
		return accounts;
	}
}
