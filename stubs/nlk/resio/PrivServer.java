/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.resio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * The server without permission checks. A folder is a directory and a
 * resource a file under the root folder; the index of ids and the reader
 * tokens are kept in memory.
 */
public class PrivServer {
	private static PrivServer privServer = null;

	private File rootFolder;
	private ObjectId rootId = newId();
	/* ObjectId -> ResourceInfo, the root's included */
	Hashtable infos = new Hashtable();
	/* token id -> ResourceToken */
	private Hashtable tokens = new Hashtable();

	private PrivServer() {
		String root = System.getProperty("cmapserver.root");

		try {
			rootFolder = (root != null) ? new File(root)
				: Files.createTempDirectory("cmapserver").toFile();
		} catch (IOException x) {
			throw new UncheckedIOException(x);
		}
		rootFolder.mkdirs();

		ResourceInfo info = new ResourceInfo();

		info.setResourceId(rootId);
		info.setCachedProjectId(rootId);
		info.setResourceName(getServerName());
		info.setResourceMIMETypeRef(MIMETypeFileInfoMapper.getMIMEType(getServerName(), true));
		info.setTimeResourceModifiedRef(new Date());
		infos.put(rootId, info);
	}

	public static synchronized PrivServer getPrivServer() {
		if (privServer == null) {
			privServer = new PrivServer();
		}
		return privServer;
	}

	static ObjectId newId() {
		return new ObjectId(UUID.randomUUID().toString());
	}

	public ObjectId getRootFolderId() {
		return rootId;
	}

	public String getServerRootFolder() {
		return rootFolder.getPath();
	}

	public ResourceInfo getRootResourceInfo() {
		return (ResourceInfo) infos.get(rootId);
	}

	public ResourceInfo getResourceInfo(ObjectId id) throws ResioXcp {
		ResourceInfo info = (ResourceInfo) infos.get(id);

		if (info == null) {
			throw new ResioXcp(ResioXcp.NO_SUCH_RESOURCE, "No such resource: " + id);
		}
		return info;
	}

	/**
	 * Gets the ResourceInfo of each resource in the folder.
	 */
	public Vector getFolderTOC(ObjectId folderId) throws ResioXcp {
		Vector result = new Vector();

		getResourceInfo(folderId);
		for (Enumeration e = infos.elements(); e.hasMoreElements();) {
			ResourceInfo info = (ResourceInfo) e.nextElement();

			if (folderId.equals(info.getCachedProjectId()) == true
				&& folderId.equals(info.getResourceId()) == false) {
				result.addElement(info);
			}
		}
		return result;
	}

	/**
	 * A resource has one part, its stored content, named cmap.
	 */
	public Hashtable getResourceParts(ObjectId id) throws ResioXcp {
		Hashtable parts = new Hashtable();

		parts.put("cmap", getResourceInfo(id).getResourceMIMETypeRef().toString());
		return parts;
	}

	public ResourceReader getResourceReader(Vector accounts, ObjectId id)
		throws ResioXcp {
		return new ResourceReader(null, new File(ProjectManager.findResourcePathname(id)));
	}

	/**
	 * Gets a reader of the named part with a token, null for no such part.
	 */
	public ResourceReader getResourceReader(Vector accounts, ObjectId id,
		String name) throws ResioXcp {
		String contentType = (String) getResourceParts(id).get(name);

		if (contentType == null) {
			return null;
		}
		String tokenId = newId().toString();

		tokens.put(tokenId, new ResourceToken(contentType));
		return new ResourceReader(tokenId, new File(ProjectManager.findResourcePathname(id)));
	}

	public ResourceToken getResourceToken(String tokenId) {
		return (ResourceToken) tokens.get(tokenId);
	}

	public void releaseResourceToken(String tokenId) {
		tokens.remove(tokenId);
	}

	public String getServerName() {
		return System.getProperty("cmapserver.name", "CmapServer");
	}

	public String getHostname() {
		return System.getProperty("cmapserver.hostname");
	}

	public String getServerIPAddr() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException x) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
