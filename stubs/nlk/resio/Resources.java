/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.resio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * The server's store with permission checks. The access list in force for a
 * resource is the one of the nearest folder at or above it that has one;
 * with none, all is allowed.
 */
public class Resources {
	private static Resources resources = null;

	private PrivServer server = PrivServer.getPrivServer();
	/* folder id -> ProjectAclInfo */
	private Hashtable acls = new Hashtable();

	private Resources() {
	}

	public static synchronized Resources getInstance() {
		if (resources == null) {
			resources = new Resources();
		}
		return resources;
	}

	public boolean checkPermission(Vector accounts, ObjectId id, String permission) {
		ObjectId currentId = id;

		while (currentId != null) {
			ProjectAclInfo acl = (ProjectAclInfo) acls.get(currentId);

			if (acl != null) {
				for (int index = 0; index < accounts.size(); index++) {
					Vector permissions = (Vector) acl.getPermissions().get(accounts.elementAt(index));

					if ((permissions != null) && (permissions.contains(permission) == true)) {
						return true;
					}
				}
				return false;
			}
			currentId = ProjectManager.getParentIdNoXcp(currentId);
		}
		return true;
	}

	private ResourceInfo check(Vector accounts, ObjectId id, String permission)
		throws ResioXcp {
		ResourceInfo info = server.getResourceInfo(id);

		if (checkPermission(accounts, id, permission) == false) {
			throw new ResioXcp(ResioXcp.ACCESS_DENIED, "No " + permission
				+ " permission on " + info.getResourceName());
		}
		return info;
	}

	private ResourceInfo find(ObjectId folderId, String name) throws ResioXcp {
		Vector resources = server.getFolderTOC(folderId);

		for (int index = 0; index < resources.size(); index++) {
			ResourceInfo info = (ResourceInfo) resources.elementAt(index);

			if (info.getFilename().equals(name) == true) {
				return info;
			}
		}
		return null;
	}

	private void add(ObjectId folderId, ResourceInfo info) {
		info.setResourceId(PrivServer.newId());
		info.setCachedProjectId(folderId);
		info.setTimeResourceModifiedRef(new Date());
		server.infos.put(info.getResourceId(), info);
	}

	private void write(File file, InputStream stream) throws ResioXcp {
		try {
			Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException x) {
			throw new ResioXcp(ResioXcp.IO_FAILED, x.getMessage());
		}
	}

	private void rename(ResourceInfo info, String name) throws ResioXcp {
		if (find(info.getCachedProjectId(), name) != null) {
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "Resource exists: " + name);
		}
		File file = new File(ProjectManager.findResourcePathname(info.getResourceId()));

		if (file.renameTo(new File(file.getParentFile(), name)) == false) {
			throw new ResioXcp(ResioXcp.IO_FAILED, "Can't rename " + file);
		}
		info.setResourceName(name);
		info.setTimeResourceModifiedRef(new Date());
	}

	public Vector getFolderTOC(Vector accounts, ObjectId folderId) throws ResioXcp {
		check(accounts, folderId, "read");
		return server.getFolderTOC(folderId);
	}

	/**
	 * Creates a folder; account managers are not kept by this stand-in.
	 */
	public ResourceInfo createFolder(Vector accounts, ObjectId parentId,
		ProjectAclInfo projectAclInfo, AccountManagerInfo accountManagerInfo,
		ResourceInfo info) throws ResioXcp {
		check(accounts, parentId, "write");
		if (find(parentId, info.getResourceName()) != null) {
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "Resource exists: " + info.getResourceName());
		}
		File folder = new File(ProjectManager.findResourcePathname(parentId), info.getResourceName());

		folder.mkdir();
		if (folder.isDirectory() == false) {
			throw new ResioXcp(ResioXcp.IO_FAILED, "Can't create " + folder);
		}
		add(parentId, info);
		if (projectAclInfo != null) {
			acls.put(info.getResourceId(), projectAclInfo);
		}
		return info;
	}

	public ResourceInfo createResource(Vector accounts, ObjectId parentId,
		ResourceInfo info, InputStream stream, boolean overwrite) throws ResioXcp {
		check(accounts, parentId, "write");

		ResourceInfo existing = find(parentId, info.getResourceName());

		if ((existing != null) && (overwrite == false)) {
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "Resource exists: " + info.getResourceName());
		}
		write(new File(ProjectManager.findResourcePathname(parentId), info.getResourceName()), stream);
		if (existing == null) {
			add(parentId, info);
		} else {
			existing.setResourceMIMETypeRef(info.getResourceMIMETypeRef());
			existing.setTimeResourceModifiedRef(new Date());
			info = existing;
		}
		return info;
	}

	public ResourceInfo saveResource(Vector accounts, ObjectId id,
		InputStream stream) throws ResioXcp {
		ResourceInfo info = check(accounts, id, "write");

		write(new File(ProjectManager.findResourcePathname(id)), stream);
		info.setTimeResourceModifiedRef(new Date());
		return info;
	}

	public ResourceInfo renameResource(Vector accounts, ObjectId id, String name)
		throws ResioXcp {
		check(accounts, ProjectManager.getParentId(id), "write");

		ResourceInfo info = server.getResourceInfo(id);

		rename(info, name);
		return info;
	}

	public void deleteResource(Vector accounts, ObjectId id) throws ResioXcp {
		check(accounts, ProjectManager.getParentId(id), "write");

		File file = new File(ProjectManager.findResourcePathname(id));

		if (server.getFolderTOC(id).size() > 0) {
			throw new ResioXcp(ResioXcp.FOLDER_NOT_EMPTY, "Folder not empty: " + file.getName());
		}
		if (file.delete() == false) {
			throw new ResioXcp(ResioXcp.IO_FAILED, "Can't delete " + file);
		}
		server.infos.remove(id);
		acls.remove(id);
	}

	public ProjectAclInfo getProjectAclInfo(Vector accounts, ObjectId id)
		throws ResioXcp {
		check(accounts, id, "read");
		return (ProjectAclInfo) acls.get(id);
	}

	public void setProjectAclInfo(Vector accounts, ObjectId id,
		ProjectAclInfo projectAclInfo) throws ResioXcp {
		check(accounts, id, "write");
		if (projectAclInfo == null) {
			acls.remove(id);
		} else {
			acls.put(id, projectAclInfo);
		}
	}

	/**
	 * Moves a user from an old id to a new one: the user's folder, directly
	 * under the root and named after the id, is renamed, and the new id
	 * replaces the old one in every access list.
	 */
	public ResourceInfo changeNichoUserId(String oldId, String newId)
		throws ResioXcp {
		ResourceInfo info = find(server.getRootFolderId(), oldId);

		if (info == null) {
			throw new ResioXcp(ResioXcp.NO_SUCH_RESOURCE, "No folder for user " + oldId);
		}
		rename(info, newId);
		for (Enumeration e = acls.elements(); e.hasMoreElements();) {
			Hashtable permissions = ((ProjectAclInfo) e.nextElement()).getPermissions();
			Object userPermissions = permissions.remove(oldId);

			if (userPermissions != null) {
				permissions.put(newId, userPermissions);
			}
		}
		return info;
	}
}
