/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.resio;

import java.io.File;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

public class ProjectManager {
	/**
	 * Gets the folder the resource is in; the root folder has none.
	 */
	public static ObjectId getParentId(ObjectId id) throws ResioXcp {
		PrivServer server = PrivServer.getPrivServer();
		ResourceInfo info = server.getResourceInfo(id);

		if (id.equals(server.getRootFolderId()) == true) {
			throw new ResioXcp(ResioXcp.NO_SUCH_RESOURCE, "The root folder has no parent");
		}
		return info.getCachedProjectId();
	}

	public static ObjectId getParentIdNoXcp(ObjectId id) {
		try {
			return getParentId(id);
		} catch (ResioXcp x) {
			return null;
		}
	}

	public static String findResourcePathname(ObjectId id) throws ResioXcp {
		PrivServer server = PrivServer.getPrivServer();

		if (id.equals(server.getRootFolderId()) == true) {
			return server.getServerRootFolder();
		}
		return new File(findResourcePathname(getParentId(id)),
			server.getResourceInfo(id).getFilename()).getPath();
	}

	/**
	 * Gets the names from the folder up to the root, the root's last.
	 */
	public static Vector getPathSequence(ObjectId folderId) throws ResioXcp {
		Vector names = new Vector();
		ObjectId id = folderId;

		while (id != null) {
			names.addElement(PrivServer.getPrivServer().getResourceInfo(id).getFilename());
			id = getParentIdNoXcp(id);
		}
		return names;
	}
}
