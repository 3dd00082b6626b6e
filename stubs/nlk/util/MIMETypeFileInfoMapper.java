/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.util;

import nlk.base.MIMEType;

public class MIMETypeFileInfoMapper {
	public final static MIMEType FOLDER_MIME_TYPE
		= new MIMEType("x-nlk-project", "x-folder");
	public final static MIMEType UNKNOWN_MIME_TYPE
		= new MIMEType("x-unknown", "x-unknown");

	/**
	 * Gets the MIME type of a file or folder by its name.
	 */
	public static MIMEType getMIMEType(String name, boolean isFolder) {
		return (isFolder == true) ? FOLDER_MIME_TYPE : UNKNOWN_MIME_TYPE;
	}
}
