/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.exception;

public class InvalidParameterXcp extends Exception {
	public InvalidParameterXcp(String message) {
		super(message);
	}
}
