/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.exception.resio;

public class ResioXcp extends Exception {
	public final static int NO_SUCH_RESOURCE = 39;
	public final static int ACCESS_DENIED = 40;
	public final static int RESOURCE_EXISTS = 41;
	public final static int FOLDER_NOT_EMPTY = 42;
	public final static int IO_FAILED = 43;

	private int code;

	public ResioXcp(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
