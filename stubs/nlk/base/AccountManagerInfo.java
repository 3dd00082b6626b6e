/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.base;

import java.util.Vector;

/**
 * A folder's account managers (not kept by this stand-in).
 */
public class AccountManagerInfo {
	private Vector accountIds;

	public AccountManagerInfo(Vector accountIds) {
		this.accountIds = accountIds;
	}
}
