/*
 * Static facade that turns web-service requests, which carry an AccountList, string ids and XML
 * elements, into calls on the Resources singleton, PrivServer and ProjectManager. It maps the
 * results back to XML namespace objects through DataUtil. Concept maps and alias resources arrive
 * as CXL XML and are turned into serialized "storable" objects before they are stored; on read,
 * storable objects are turned back into XML streams. Read access is tested by canRead, which lists
 * a folder's table of contents with the caller's accounts. Every ResioXcp and most other checked
 * failures are rethrown as WebException carrying an Error code such as "IOFailed" or
 * "InternalError". getResourceInfo is the shared lookup and returns null for a missing resource.
 */
package us.quadenia.cmap.facade;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import nlk.base.AccountManagerInfo;
import nlk.base.AliasResource;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.ResourceToken;
import nlk.resio.Resources;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.xml.CXLImporter;

import org.apache.axiom.om.OMElement;

import us.quadenia.commons.Context;
import us.quadenia.xml.namespaces.AccManagerInfo;
import us.quadenia.xml.namespaces.AccountList;
import us.quadenia.xml.namespaces.AclInfo;
import us.quadenia.xml.namespaces.CmapNamespace;
import us.quadenia.xml.namespaces.Error;
import us.quadenia.xml.namespaces.List;
import us.quadenia.xml.namespaces.Permission;
import us.quadenia.xml.namespaces.ResourceMetadata;
import us.quadenia.xml.namespaces.SimpleMetadata;
import us.quadenia.xml.namespaces.WebException;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class CmapServerFacade {
	// --------------------------------------------------------------------------
	// MIME types
	// --------------------------------------------------------------------------
	public final static String UNKNOWN_MIME_TYPE_STR = "x-unknown/x-unknown";
	public final static MIMEType UNKNOWN_MIME_TYPE
		= new MIMEType("x-unknown", "x-unknown");
	/**
	 * CXL is the XML form exchanged with clients; createResource turns a resource of this type
	 * into STORABLE_CMAP_MIME_TYPE before storing it.
	 */
	public final static String CXL_CMAP_MIME_TYPE_STR = "x-cmap/x-cxl";
	public final static MIMEType CXL_CMAP_MIME_TYPE = new MIMEType("x-cmap", "x-cxl");
	/**
	 * Type of a concept map stored as a serialized ConceptMap object; getResource turns it back
	 * into XML.
	 */
	public final static String STORABLE_CMAP_MIME_TYPE_STR
		= "x-cmap/x-storable";
	public final static MIMEType STORABLE_CMAP_MIME_TYPE
		= new MIMEType("x-cmap", "x-storable");
	/**
	 * Incoming alias resources of this type are stored as STORABLE_ALIAS_RESOURCE_MIME_TYPE.
	 */
	public final static String CXL_ALIAS_RESOURCE_MIME_TYPE_STR
		= "x-alias-resource/x-cxl";
	public final static MIMEType CXL_ALIAS_RESOURCE_MIME_TYPE
		= new MIMEType("x-alias-resource", "x-cxl");
	public final static String STORABLE_ALIAS_RESOURCE_MIME_TYPE_STR
		= "x-nlk-alias/x-storable";
	public final static MIMEType STORABLE_ALIAS_RESOURCE_MIME_TYPE
		= new MIMEType("x-nlk-alias", "x-storable");

	/**
	 * Blocks instantiation, since every method is static.
	 */
	private CmapServerFacade() {
	}

	/**
	 * Converts the account list to the Vector form the resource layer expects and delegates, so
	 * both overloads apply the same check.
	 */
	public static void canRead(AccountList accountList, String id)
		throws WebException {
		Vector accounts = DataUtil.getAccountsVector(accountList);

		canRead(accounts, id);
	}

	/**
	 * Returns normally when the accounts may read, and throws WebException otherwise; nothing is
	 * returned. A project id is checked against the project's own table of contents, and any other
	 * id against its parent folder. An id that isProject cannot find counts as a non-project and
	 * goes down the parent branch.
	 */
	public static void canRead(Vector accounts, String id)
		throws WebException {
		try {
			ObjectId folderId = null;

			if (isProject(id) == true) {
				folderId = new ObjectId(id);
			} else {
				ObjectId resourceId = new ObjectId(id);

				// The parent folder stands in for the resource, so reading a resource depends on
				// being allowed to list its folder.
				folderId = ProjectManager.getParentId(resourceId);
			}

			// The returned table of contents is discarded; the call is made only because it fails
			// with a ResioXcp when the accounts lack access.
			Resources.getInstance().getFolderTOC(accounts, folderId);
		} catch (ResioXcp x) {
			// DataUtil.getError carries the resource layer's failure over into the web Error, so
			// callers see the server's own error instead of a generic one.
			Error error = DataUtil.getError(x);
			WebException wex = new WebException(error);

			throw wex;
		}
	}
	
	// --------------------------------------------------------------------------
	// Create
	// --------------------------------------------------------------------------
	public static ResourceMetadata createCmap
		(AccountList accountList, Context context, 
		 ResourceMetadata metadata, String parentId, 
		 OMElement element, boolean overwrite)
		throws WebException, ParseException, XMLStreamException {
		ResourceMetadata result = null;

		try {
			// The OMElement becomes a byte stream because createResource only accepts an
			// InputStream.
			InputStream stream = DataUtil.getXMLStream(element);

			// Forces the CXL format whatever the caller put in the metadata, so createResource
			// takes its concept map branch and stores a storable ConceptMap.
			metadata.setFormat(CXL_CMAP_MIME_TYPE_STR);
			result = createResource(accountList, context, metadata, parentId, stream, overwrite);
		} catch (IOException x) {
			x.printStackTrace();

			// Only the IOException from serializing the element is handled here; WebException from
			// createResource passes straight through.
			Error error = new Error("IOFailed", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		}
		return result;
	}

	/**
	 * Creates a folder in the project hierarchy.
	 * 
	 * @param	accountList
	 * @param	context
	 * @param	parentId
	 * @param	metadata
	 * @return
	 * @throws	WebException
	 * @throws	ParseException
	 * @throws	UnsupportedEncodingException
	 * @throws	MalformedURLException
	 */
	public static ResourceMetadata createFolder(
		AccountList accountList, Context context, 
		String parentId, ResourceMetadata metadata, 
		AclInfo aclInfo, AccManagerInfo accManagerInfo)
		throws ParseException, MalformedURLException,
		UnsupportedEncodingException, WebException {
		ResourceMetadata result = null;

		try {
			Resources resio = Resources.getInstance();
			Vector accounts = DataUtil.getAccountsVector(accountList);
			// Builds a ResourceInfo from the client metadata, then replaces its MIME type with one
			// derived from the resource name by MIMETypeFileInfoMapper.
			ResourceInfo info = DataUtil.getResourceInfo(context, metadata);
			info.setResourceMIMETypeRef
			(MIMETypeFileInfoMapper.getMIMEType(info.getResourceName(), true));
			// The account list is passed as well as the ACL, since DataUtil needs it to build the
			// project ACL.
			ProjectAclInfo projectAclInfo
			= DataUtil.getProjectAclInfo(aclInfo, accountList);
			AccountManagerInfo accountManagerInfo
			= DataUtil.getAccountManagerInfo(accManagerInfo);

			// The folder is created under parentId with the converted ACL and account manager
			// info; the returned info, not the request's, is what the metadata is built from.
			info = resio.createFolder(accounts,
				new ObjectId(parentId), projectAclInfo,
				accountManagerInfo, info);
			result = DataUtil.getResourceMeta(context, info);
		} catch (ResioXcp x) {
			x.printStackTrace();

			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		} catch (InvalidParameterXcp x) {
			x.printStackTrace();

			Error error = new Error("InternalError", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		}
		return result;
	}

	/**
	 * Creates a resource in the resource hierarchy.
	 * 
	 * @param	accountList
	 * @param	context
	 * @param	metadata
	 * @param	parentId
	 * @param	stream
	 * @return
	 * @throws	WebException
	 * @throws	MalformedURLException
	 * @throws	UnsupportedEncodingException
	 */
	public static ResourceMetadata createResource
		(AccountList accountList, Context context, 
		 ResourceMetadata metadata, String parentId, 
		 InputStream stream, boolean overwrite) 
		throws WebException,
		MalformedURLException, 
		UnsupportedEncodingException, 
		ParseException {
		ResourceMetadata result = null;

		try {
			Resources resio = Resources.getInstance();
			Vector accounts = DataUtil.getAccountsVector(accountList);
			// The MIME type in this info decides the storage form: CXL concept maps and CXL alias
			// resources are converted, and every other type is stored as the raw bytes of the
			// stream.
			ResourceInfo info = DataUtil.getResourceInfo(context, metadata);

			if (isCXLCmapType(info.getResourceMIMETypeRef()) == true) {
				// Parses the CXL stream into a ConceptMap; an XML failure here surfaces as
				// XMLStreamException and becomes "IOFailed" below.
				ConceptMap cmap = DataUtil.getCmap(stream);

				// The type is switched before storage so that later reads recognise the stored
				// bytes as a serialized ConceptMap.
				info.setResourceMIMETypeRef(STORABLE_CMAP_MIME_TYPE);
				// Replaces the caller's stream with the serialized object, so the XML bytes
				// themselves are never stored.
				stream = DataUtil.getObjectStream(cmap);
			} else if (isCXLAliasResourceType(info.getResourceMIMETypeRef()) == true) {
				// The alias is parsed with the context and info, since DataUtil builds the
				// AliasResource from both.
				AliasResource alias
				= DataUtil.getAliasResource(context, stream, info);

				info.setResourceMIMETypeRef(STORABLE_ALIAS_RESOURCE_MIME_TYPE);
				stream = DataUtil.getObjectStream(alias);
			}
			// The overwrite flag is passed through unchanged; the resource layer decides how to
			// handle an existing name.
			info = resio.createResource(accounts, new ObjectId(parentId),
					info, stream, overwrite);
			result = DataUtil.getResourceMeta(context, info);
		} catch (ResioXcp x) {
			x.printStackTrace();

			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		} catch (InvalidParameterXcp x) {
			x.printStackTrace();

			Error error = new Error("InternalError", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		} catch (IOException x) {
			x.printStackTrace();

			Error error = new Error("IOFailed", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		} catch (XMLStreamException x) {
			x.printStackTrace();

			Error error = new Error("IOFailed", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		} catch (FactoryConfigurationError x) {
			x.printStackTrace();

			Error error = new Error("InternalError", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		}
		return result;
	}

	public static ResourceMetadata changeNichoUserId(AccountList accountList, 
		Context context, String nichoUserId, String ssoUserId)
		throws WebException, MalformedURLException, UnsupportedEncodingException {
		ResourceMetadata result = null;

		try {
			Resources resio = Resources.getInstance();
			// The account list is converted but the converted value is not passed on; only the two
			// user ids reach the resource layer.
			DataUtil.getAccountsVector(accountList);
			// Delegates the user id change to Resources, and builds the returned metadata from the
			// ResourceInfo it hands back.
			ResourceInfo info = resio.changeNichoUserId(nichoUserId, ssoUserId);

			result = DataUtil.getResourceMeta(context, info);
		} catch (ResioXcp x) {
			x.printStackTrace();

			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}
		return result;
	}

	// --------------------------------------------------------------------------
	// Removes the resource
	// --------------------------------------------------------------------------
	public static void delete(AccountList accountList,
		String id) throws WebException {
		// The singleton and accounts are fetched outside the try, so only failures inside it are
		// mapped to WebException.
		Resources resio = Resources.getInstance();
		Vector accounts = DataUtil.getAccountsVector(accountList);

		try {
			ObjectId resourceId = new ObjectId(id);

			// The resource layer performs the delete with the given accounts; a refusal or missing
			// id arrives as a ResioXcp.
			resio.deleteResource(accounts, resourceId);
		} catch (ResioXcp x) {
			x.printStackTrace();

			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}
	}

	// --------------------------------------------------------------------------
	// Rename
	// --------------------------------------------------------------------------
	/**
	 * Renames the resource.
	 * 
	 * @param	accountList
	 * @param	context
	 * @param	id - of the resource to rename
	 * @param	name - new name for the resource
	 * @return
	 * throws	WebException
	 * throws	UnsupportedEncodingException
	 * throws	MalformedURLException
	 */
	public static ResourceMetadata rename(AccountList accountList,
		Context context, String id, String name)
		throws WebException, MalformedURLException, UnsupportedEncodingException {
		ResourceMetadata result = null;
		Resources resio = Resources.getInstance();
		Vector accounts = DataUtil.getAccountsVector(accountList);

		try {
			ObjectId resourceId = new ObjectId(id);
			// Returns the info after the rename, so the metadata reflects the new name.
			ResourceInfo info = resio.renameResource(accounts, resourceId, name);

			result = DataUtil.getResourceMeta(context, info);
		} catch (ResioXcp x) {
			x.printStackTrace();

			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}
		return result;
	}

	// --------------------------------------------------------------------------
	// Checks the permission against the resource specified by id.
	// --------------------------------------------------------------------------
	public static boolean checkPermission
		(AccountList accountList, String id, Permission priv) {
		// Unlike most methods here, no failure is mapped: the result is simply what
		// Resources.checkPermission returns for the permission's id.
		boolean allow = false;
		Resources resio = Resources.getInstance();
		Vector accounts = DataUtil.getAccountsVector(accountList);

		// Logs each check to standard output before it is made.
		System.out.println("CmapServerFacade::checkPermission id=" + id + " permission="
			+ priv.getId());
		allow = resio.checkPermission(accounts, new ObjectId(id),
			priv.getId());
		return allow;
	}

	/**
	 * Sets the ACL information in the given AclInfo object on the resource
	 * identified by the UniqueId id.
	 */
	public static void setAclInfo(String id,
		AccountList accountList, AclInfo aclInfo)
		throws WebException {
		try {
			Vector accounts = DataUtil.getAccountsVector(accountList);
			// The ACL is converted with the account list before any resource call, so a conversion
			// failure occurs before anything is changed.
			ProjectAclInfo projectAcl =
					DataUtil.getProjectAclInfo(aclInfo, accountList);
			Resources resio = Resources.getInstance();

			// Applies the ACL to the object named by id using the caller's accounts.
			resio.setProjectAclInfo(accounts, new ObjectId(id), projectAcl);
		} catch (ResioXcp x) {
			x.printStackTrace();

			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}
	}

	/**
	 * Gets ACL information about the resource
	 */
	public static AclInfo getAclInfo(String id, AccountList accountList)
		throws WebException {
		try {
			Vector accounts = DataUtil.getAccountsVector(accountList);
			Resources resio = Resources.getInstance();
			ProjectAclInfo projectAcl
			= resio.getProjectAclInfo(accounts, new ObjectId(id));

			// A resource without project ACL info yields null, not an empty AclInfo.
			if (projectAcl == null) {
				return null;
			}
			return DataUtil.getAclInfo(projectAcl);
		} catch (ResioXcp x) {
			x.printStackTrace();

			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}
	}

	/**
	 * Checks for existing resource. This will not check for read/write
	 * permission.
	 * 
	 */
	public static boolean exists(String id) {
		// Returns false for a null id, for a resource getResourceInfo reports as missing, and for
		// any lookup failure that raised WebException; no accounts are involved.
		boolean result = false;

		try {
			if (id != null) {
				ResourceInfo resourceInfo = getResourceInfo(new ObjectId(id));

				if (resourceInfo != null) {
					result = true;
				}
			}
		} catch (WebException x) {
			// Treated as not existing
		}
		return result;
	}

	/**
	 * Gets cmap file when this is squirreled away with a mime-type of "x-cmap".
	 */
	public static OMElement getCmap(AccountList accountList, String id)
		throws WebException, XMLStreamException, FactoryConfigurationError {
		OMElement result = null;

		// A null id returns null without any check.
		if (id != null) {
			// The read check runs before the type test, so a caller without access gets the
			// permission error even when the id is not a concept map.
			canRead(accountList, id);

			ResourceInfo resourceInfo = getResourceInfo(new ObjectId(id));

			if (resourceInfo != null) {

				// isCmapType compares only the major type "x-cmap", so both the CXL and the
				// storable forms pass.
				if (isCmapType(resourceInfo.getResourceMIMETypeRef()) == false) {
					Error error = new Error("ReadFailed", "Resource is not a Cmap");
					WebException ex = new WebException(error);

					throw ex;
				}
				// With a null part name, getResource returns the whole map as XML for a storable
				// concept map, which DataUtil then parses into an OMElement.
				InputStream inputStream = getResource(accountList, id, null);

				result = DataUtil.getCmapXML(inputStream);
			}
		}
		return result;
	}

	/**
	 * Gets File object.
	 */
	private static File getFile(String id) throws WebException {
		// Maps an id to its location on disk: the root folder id maps to the server root folder,
		// and any other id to the pathname ProjectManager finds. A null id gives null.
		File file = null;

		try {
			if (id != null) {
				ObjectId resourceId = new ObjectId(id);
				ObjectId rootId = PrivServer.getPrivServer().getRootFolderId();

				if (resourceId.equals(rootId) == true) {
					file = new File(PrivServer.getPrivServer().getServerRootFolder());
				} else {
					file
					= new File(ProjectManager.findResourcePathname
							(resourceId));
				}
			}
		} catch (ResioXcp x) {
			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}
		return file;
	}

	/**
	 * Gets Id of resource specified by path.
	 */
	public static String getId(String path) throws WebException {
		// Walks the path one element at a time from the root folder, searching each folder's table
		// of contents for the first entry whose filename equals the element. For "a/b", the root
		// listing is searched for "a" and then the listing of "a" for "b", and the id of "b" is
		// returned. No accounts are used.
		String id = null;

		try {
			if (path != null) {
				ObjectId rootId = PrivServer.getPrivServer().getRootFolderId();
				Vector elements = Utils.getPathElements(path);
				int index = 0;
				ObjectId currentId = rootId;

				// Stops early when a level has no match, since currentId is then null; a path with
				// no elements returns the root id itself.
				while ((currentId != null) && (index < elements.size())) {
					String element = (String) elements.elementAt(index);
					Vector resources = PrivServer.getPrivServer().getFolderTOC(currentId);
					int resourceIndex = 0;

					// Cleared before the scan, so a level without a matching filename ends the
					// walk and the method returns null.
					currentId = null;
					while (resourceIndex < resources.size()) {
						ResourceInfo resourceInfo
						= (ResourceInfo) resources.elementAt(resourceIndex);

						if (resourceInfo.getFilename().equals(element) == true) {
							currentId = resourceInfo.getResourceId();
							break;
						}
						resourceIndex++;
					}
					index++;
				}
				if (currentId != null) {
					id = currentId.toString();
				}
			}
		} catch (ResioXcp x) {
			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}

		return id;
	}

	// --------------------------------------------------------------------------
	// List provides the metadata of child objects when the object designated is 
	// a project and the metadata of resource parts when the object designated 
	// is a concept map resource.
	// --------------------------------------------------------------------------
	/**
	 * Gets List which represents children of the resource specified by id.
	 */
	public static List getList(AccountList accountList,
		Context context, String id) throws WebException, MalformedURLException,
		UnsupportedEncodingException {
		// Project ids yield metadata for their children and concept map ids yield metadata for
		// their named parts; other types, missing resources and a null id give null.
		List list = null;
		try {
			if (id != null) {
				// Get resource info
				ObjectId resourceId = new ObjectId(id);
				ResourceInfo info = getResourceInfo(resourceId);

				if (info != null) {
					Resources resio = Resources.getInstance();
					Vector accounts
					= DataUtil.getAccountsVector(accountList);

					if (isProjectType(info.getResourceMIMETypeRef()) == true) {
						// Project listing goes through Resources with the accounts, so the access
						// rules of the resource layer apply there; the concept map branch needs
						// its own canRead call.
						Vector resources = resio.getFolderTOC(accounts, resourceId);

						if (resources != null) {
							list = DataUtil.getResourceMetaList(context, resources);
						}
					} else if (isCmapType(info.getResourceMIMETypeRef()) == true) {
						canRead(accounts, id);

						Enumeration keys
						= PrivServer.getPrivServer().getResourceParts(resourceId).keys();

						list = new List();
						// The part-list qualified name tells the XML layer this list holds parts,
						// not child resources.
						list.setQName(CmapNamespace.PART_LIST);
						while (keys.hasMoreElements() == true) {
							String partName = (String) keys.nextElement();
							SimpleMetadata simpleMeta =
									getMetadata(context, id, partName);

							list.getElementList().add(simpleMeta);
						}
					}
				}
			}
		} catch (ResioXcp x) {
			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}
		return list;
	}

	// --------------------------------------------------------------------------
	// Metadata 
	// --------------------------------------------------------------------------
	/**
	 * Gets metadata of child specified by name.
	 */
	public static SimpleMetadata getMetadata(Context context, String id, String name)
		throws WebException, MalformedURLException, UnsupportedEncodingException {
		// With no name, returns the metadata of the resource itself; with a name, builds simple
		// metadata for that part from its reader and token. A missing resource, reader or token
		// gives null. No access check is made here.
		SimpleMetadata meta = null;

		if (id != null) {
			ObjectId resourceId = new ObjectId(id);
			ResourceInfo info = getResourceInfo(resourceId);

			if (info != null) {
				if (name == null) {
					try {
						meta = DataUtil.getResourceMeta(context, info);
					} catch (ResioXcp x) {
						Error error = DataUtil.getError(x);
						WebException ex = new WebException(error);

						throw ex;
					}
				} else {
					try {
						// The reader opens the named part; its token supplies the content type and
						// must be released after use.
						ResourceReader reader =
								PrivServer.getPrivServer().getResourceReader(null,
								resourceId, name);

						if (reader != null) {
							ResourceToken token =
									PrivServer.getPrivServer().getResourceToken(reader.getTokenId());

							if (token != null) {
								String format = token.getContentType();
								java.util.Date modified =
										info.getTimeResourceModifiedRef();
								// Defaults to the current time, kept only when the resource
								// records no modification time.
								long lastModified = (new java.util.Date()).getTime();

								/* Use time resource was last modified */
								if (modified != null) {
									lastModified = modified.getTime();
								}

								meta =
										DataUtil.getSimpleMeta(context, name, format,
										resourceId, reader.getResourceLength(),
										lastModified);
								// Parts whose content type has major type "x-cmap" are reported as
								// "text/xml", the form in which getResource hands them out.
								if (isCmap(meta) == true) {
									meta.setFormat("text/xml");
								}
								// The token is released only after the metadata is built, and only
								// when one was obtained.
								PrivServer.getPrivServer().releaseResourceToken(reader.getTokenId());
							}
						}
					} catch (ResioXcp x) {
						Error error = DataUtil.getError(x);
						WebException ex = new WebException(error);

						throw ex;
					}
				}
			}
		}
		return meta;
	}

	/**
	 * Gets complete metadata path.
	 */
	public static Vector getMetadataPath(Context context, String id)
		throws WebException, MalformedURLException,
		UnsupportedEncodingException {
		// Builds the chain from the outermost project down to the resource, inserting each element
		// at index 0 so the resource ends up last. It follows getCachedProjectId until that id is
		// null or equals the id of the resource just visited. For example, R in project P whose
		// project id is Q, and Q whose project id is Q itself, gives [Q, P, R].
		ResourceMetadata meta = null;
		Vector resources = new Vector();

		if (id != null) {
			ResourceInfo info = getResourceInfo(new ObjectId(id));

			if (info != null) {
				try {
					meta = DataUtil.getResourceMeta(context, info);
					resources.insertElementAt(meta, 0);

					ObjectId parentId = info.getCachedProjectId();
					/*
					 * Stops at a resource that is its own project
					 */
					while ((parentId != null)
						&& (parentId.equals(info.getResourceId()) == false)) {
						// Each step moves to the cached project of the current info, so the loop
						// climbs one project level at a time.
						info = getResourceInfo(parentId);
						if (info != null) {
							meta = DataUtil.getResourceMeta(context, info);
							resources.insertElementAt(meta, 0);
						}
						parentId = info.getCachedProjectId();
					}
				} catch (ResioXcp x) {
					Error error = DataUtil.getError(x);
					WebException ex = new WebException(error);

					throw ex;
				}
			}
		}
		return resources;
	}

	/**
	 * Gets complete path for specified id.
	 * 
	 */
	public static String getPath(String id) throws WebException {
		// Returns null for a null or missing id, "" for a resource without a parent, and otherwise
		// the folder names followed by the filename.
		String path = null;

		try {
			if (id != null) {
				ObjectId resourceId = new ObjectId(id);
				ResourceInfo info = getResourceInfo(resourceId);

				if (info != null) {
					ObjectId parentId = ProjectManager.getParentIdNoXcp(resourceId);

					if (parentId != null) {
						// ProjectManager returns the path sequence of the parent folder, which is
						// read from the end towards the front below.
						Vector folderPathParts = ProjectManager.getPathSequence(parentId);
						StringBuffer buffer = new StringBuffer();

						// Starts at the second-to-last element, so the last element of the
						// sequence is left out and the others appear in reverse order; a sequence
						// [x, y, z] gives "y/x/" before the filename.
						for (int index = folderPathParts.size() - 2; index >= 0; index--) {
							String part = (String) folderPathParts.elementAt(index);

							buffer.append(part);
							buffer.append("/");
						}
						buffer.append(info.getFilename());
						// A trailing slash marks project paths as folders.
						if (isProjectType(info.getResourceMIMETypeRef()) == true) {
							buffer.append("/");
						}
						path = buffer.toString();
					} else {
						path = "";
					}
				}
			}
		} catch (ResioXcp x) {
			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		}
		return path;
	}

	// --------------------------------------------------------------------------
	// Gets methods
	// Requests the contents of resources.
	// -------------------------------------------------------------------------- 
	/**
	 * Gets resource designated by id.
	 * 
	 * @param	accountList	- List of accounts for verifying permission
	 * @param	id	- id of resource
	 */
	public static InputStream getResource(AccountList accountList,
		String id, String name) throws WebException {
		// Read access is checked first; then the stored type decides the form: storable concept
		// maps become XML, or a raw part when a part name other than "cmap" is given. Storable
		// aliases become CXL XML, and anything else is opened as a file on disk. A missing
		// resource or a non-regular file gives null.
		InputStream result = null;

		if (id != null) {
			canRead(accountList, id);

			ResourceInfo info = getResourceInfo(new ObjectId(id));

			if (info != null) {
				if (isStorableCmapType(info.getResourceMIMETypeRef()) == true) {
					// A null name and the name "cmap" both mean the map itself.
					if ((name == null) || (name.equals("cmap") == true)) {
						try {
							ResourceReader reader =
								PrivServer.getPrivServer().getResourceReader
								(null, new ObjectId(id));
							// The stored bytes are the serialized ConceptMap written by
							// createResource or saveResource, so readResource returns that object.
							ConceptMap cmap =
								(ConceptMap) reader.readResource();

							result = DataUtil.getXMLStream(cmap);
						} catch (ResioXcp x) {
							Error error = DataUtil.getError(x);
							WebException ex = new WebException(error);
							
							throw ex;
						} catch (IOException x) {
							Error error = new Error("IOFailed", x.getMessage());
							WebException ex = new WebException(error);

							throw ex;
						}
					} else {
						try {
							ResourceReader reader
							= PrivServer.getPrivServer().getResourceReader
							(null, new ObjectId(id), name);

							if (reader != null) {
								ResourceToken token =
										PrivServer.getPrivServer().getResourceToken
										(reader.getTokenId());

								if (token != null) {
									// The whole part is read into memory in one array sized by the
									// length the reader reports.
									long size = reader.getResourceLength();
									/* Should handle length > max int */
									byte array[] = new byte[(int) size];
									long bytesRead
									= reader.readResourceBytes(array, 0,
										array.length);

									// If fewer bytes arrive than the reported length, no stream is
									// returned, but the token is still released below.
									if (bytesRead == size) {
										result
										= new ByteArrayInputStream(array);
									}
									PrivServer.getPrivServer().releaseResourceToken
									(reader.getTokenId());
								}
							}
						} catch (ResioXcp x) {
							Error error = DataUtil.getError(x);
							WebException ex = new WebException(error);
							
							throw ex;
						} catch (IOException x) {
							Error error = new Error("IOFailed", x.getMessage());
							WebException ex = new WebException(error);
							
							throw ex;
						}
					}
				} else if (isStorableAliasResourceType(info.getResourceMIMETypeRef()) == true) {
					try {
						ResourceReader reader =
								PrivServer.getPrivServer().getResourceReader
								(null, new ObjectId(id));
						// The stored alias object is converted back into CXL with its ResourceInfo
						// before being written out as XML.
						AliasResource alias
						= (AliasResource) reader.readResource();

						result = DataUtil.getXMLStream(DataUtil.getCXLAliasResource(alias, info));
					} catch (ResioXcp x) {
						Error error = DataUtil.getError(x);
						WebException ex = new WebException(error);
						
						throw ex;
					} catch (IOException x) {
						Error error = new Error("IOFailed", x.getMessage());
						WebException ex = new WebException(error);
						
						throw ex;
					} catch (XMLStreamException x) {
						Error error = new Error("IOFailed", x.getMessage());
						WebException ex = new WebException(error);
						
						throw ex;
					}
				} else {
					// Any other type is served directly from its file on disk.
					File file = getFile(id);
					
					// Directories and missing paths fail isFile, so the method returns null for
					// them.
					if ((file != null) && (file.isFile() == true)) {
						try {
							// The file stream is buffered and wrapped in AutoClosingInputStream
							// before it goes to the caller.
							result = new AutoClosingInputStream(
									new BufferedInputStream(new FileInputStream(file)));
						} catch (FileNotFoundException x) {
							Error error = new Error("ResourceNotFound", 
									x.getMessage());
							WebException ex = new WebException(error);
							
							throw ex;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Gets the ResourceInfo object for References specified.
	 * 
	 * @param	resourceId - ObjectId of resource
	 * @return	ResourceInfo Object containing information about the resource.
	 * @throws	WebException
	 */
	private static ResourceInfo getResourceInfo(ObjectId resourceId) throws WebException {
		// The shared lookup behind most methods here. A null id gives null, and the root folder is
		// resolved through getRootResourceInfo instead of the general lookup. It makes no access
		// check.
		ResourceInfo info = null;

		if (resourceId != null) {
			try {
				ObjectId rootId = PrivServer.getPrivServer().getRootFolderId();

				if (resourceId.equals(rootId) == true) {
					info = PrivServer.getPrivServer().getRootResourceInfo();
				} else {
					info = PrivServer.getPrivServer().getResourceInfo(resourceId);
				}
			} catch (ResioXcp x) {
				// Code 39 is treated as a missing resource
				if (x.getCode() == 39) {
					info = null;
				} else {
					x.printStackTrace();
					
					Error error = DataUtil.getError(x);
					WebException ex = new WebException(error);
					
					throw ex;
				}
			}
		}
		return info;
	}

	// --------------------------------------------------------------------------
	// General information
	// -------------------------------------------------------------------------- 
	/**
	 * Gets server host name.
	 */
	public static String getServerHostName() {
		// Falls back to the server's IP address when no host name is configured.
		PrivServer server = PrivServer.getPrivServer();
		String hostName = server.getHostname();

		if (hostName == null) {
			hostName = server.getServerIPAddr();
		}
		return hostName;
	}

	/**
	 * Gets server Name.
	 */
	public static String getServerName() {
		return PrivServer.getPrivServer().getServerName();
	}

	/**
	 * Is the Metadata object a cmap?
	 */
	public static boolean isCmap(SimpleMetadata meta) {
		// A null metadata object or a format that fails to parse counts as not a concept map.
		boolean result = false;
		
		if (meta != null) {
			result = isCmapType(meta.getFormat());
		}
		return result;
	}

	/**
	 * Is the resource specified by id a cmap?
	 */
	public static boolean isCmap(String id) throws WebException {
		boolean result = false;
		// A missing resource gives false, not an exception.
		ResourceInfo info = getResourceInfo(new ObjectId(id));

		if (info != null) {
			result = isCmapType(info.getResourceMIMETypeRef());
		}
		return result;
	}

	/**
	 * Compares only the major type, so "x-cmap/x-cxl" and "x-cmap/x-storable" both count as
	 * concept maps.
	 */
	private static boolean isCmapType(MIMEType mimeType) {
		boolean result = false;

		if (mimeType != null) {
			result = mimeType.getMajorType().equals("x-cmap");
		}
		return result;
	}

	/**
	 * An unparseable type string is logged and treated as not a concept map.
	 */
	private static boolean isCmapType(String mimeType) {
		boolean result = false;

		try {
			if (mimeType != null) {
				result = isCmapType(new MIMEType(mimeType));
			}
		} catch (InvalidParameterXcp x) {
			x.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike isCmapType, these tests compare the whole type, so they tell the CXL and storable
	 * forms apart.
	 */
	private static boolean isCXLCmapType(MIMEType mimeType) {
		return CXL_CMAP_MIME_TYPE.equals(mimeType);
	}

	private static boolean isStorableCmapType(MIMEType mimeType) {
		return STORABLE_CMAP_MIME_TYPE.equals(mimeType);
	}

	private static boolean isCXLAliasResourceType(MIMEType mimeType) {
		return CXL_ALIAS_RESOURCE_MIME_TYPE.equals(mimeType);
	}

	private static boolean isStorableAliasResourceType(MIMEType mimeType) {
		return STORABLE_ALIAS_RESOURCE_MIME_TYPE.equals(mimeType);
	}

	/**
	 * Is the Metadata object a project?
	 */
	public static boolean isProject(SimpleMetadata meta) {
		boolean result = false;

		if (meta != null) {
			result = isProjectType(meta.getFormat());
		}
		return result;
	}

	/**
	 * Is the resource specified by id a project?
	 */
	public static boolean isProject(String id) throws WebException {
		boolean result = false;

		if (id != null) {
			ResourceInfo info = getResourceInfo(new ObjectId(id));

			if (info != null) {
				result = isProjectType(info.getResourceMIMETypeRef());
			}
		}
		return result;
	}

	/**
	 * Is the mime type a Project type?
	 */
	private static boolean isProjectType(MIMEType mimeType) {
		boolean result = false;

		if (mimeType != null) {
			// Project identity depends on the major type "x-nlk-project" alone; the subtype is
			// ignored.
			result = mimeType.getMajorType().equals("x-nlk-project");
		}
		return result;
	}

	/**
	 * Is the mime type a Project type?
	 */
	private static boolean isProjectType(String mimeType) {
		// Behaves like the string form of isCmapType: a null or unparseable type gives false.
		boolean result = false;

		try {
			if (mimeType != null) {
				result = isProjectType(new MIMEType(mimeType));
			}
		} catch (InvalidParameterXcp x) {
			x.printStackTrace();
		}
		return result;
	}

	/**
	 * Saves cmap to resource specified by id.
	 */
	public static ResourceMetadata saveCmap
		(AccountList accountList, Context context, 
		 String id, OMElement element) 
		throws WebException,
		MalformedURLException, 
		UnsupportedEncodingException,
		XMLStreamException, 
		ParseException {
		// Only an existing resource of a concept map type accepts the XML; any other type is
		// refused with "WriteFailed" before anything is written.
		ResourceMetadata result = null;

		try {
			ResourceInfo info = getResourceInfo(new ObjectId(id));

			if (isCmapType(info.getResourceMIMETypeRef()) == true) {
				// The element is serialized to a stream and handed to saveResource, which decodes
				// it again as CXL.
				InputStream stream = DataUtil.getXMLStream(element);

				result = saveResource(accountList, context, id, stream);
			} else {
				Error error = new Error("WriteFailed", "Resource is not a Cmap");
				WebException ex = new WebException(error);

				throw ex;
			}
		} catch (IOException x) {
			x.printStackTrace();
			Error error = new Error("IOFailed", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		}
		return result;
	}

	/**
	 * Saves InputStream as resource specified by id.
	 * 
	 * A new object value, an <code>InputStream</code>, is applied to an existing resource. 
	 * 
	 * @param	accountList	- List of Accounts
	 * @param	context - context information for the returned metadata
	 * @param	id - <code>UniqueId</code> of the resource to be updated
	 * @param	stream - new <code>InputStream</code> object being saved
	 * @return	ResourceMetadata of updated resource
	 * @throws	UnsupportedEncodingException
	 * @throws	WebException
	 * @throws	MalformedURLException
	 */
	public static ResourceMetadata saveResource
		(AccountList accountList, Context context, 
		 String id, InputStream stream) 
		throws WebException,
		MalformedURLException, 
		UnsupportedEncodingException, 
		ParseException {
		// Replaces the content of an existing resource. For any "x-cmap" type the stream is
		// decoded as CXL and stored as a serialized ConceptMap. For a storable alias it is parsed
		// and stored as a serialized AliasResource; any other type is saved as the raw stream.
		ResourceMetadata result = null;

		try {
			Resources resio = Resources.getInstance();
			Vector accounts = DataUtil.getAccountsVector(accountList);
			ResourceInfo info = getResourceInfo(new ObjectId(id));

			if (isCmapType(info.getResourceMIMETypeRef()) == true) {
				// A null result means the stream could not be decoded, reported as "ParseError".
				ConceptMap map = CXLImporter.getDecodedMap(stream);

				if (map != null) {
					ByteArrayOutputStream output
					= new ByteArrayOutputStream();

					try {
						ObjectOutputStream objectStream
						= new ObjectOutputStream(output);

						// Serializes the decoded map into memory so the saved bytes match what
						// getResource expects to read back as a ConceptMap.
						objectStream.writeObject(map);
						byte array[] = output.toByteArray();

						stream = new ByteArrayInputStream(array);
					} catch (IOException x) {
						x.printStackTrace();

						Error error = new Error("IOFailed", x.getMessage());
						WebException ex = new WebException(error);

						throw ex;
					}
				} else {
					Error error = new Error("ParseError", "Invalid file format");
					WebException ex = new WebException(error);

					throw ex;
				}
			} else if (isStorableAliasResourceType(info.getResourceMIMETypeRef()) == true) {
				// The incoming alias is parsed against the existing info, then stored in its
				// storable form.
				AliasResource alias
				= DataUtil.getAliasResource(context, stream, info);

				info.setResourceMIMETypeRef(STORABLE_ALIAS_RESOURCE_MIME_TYPE);
				stream = DataUtil.getObjectStream(alias);
			}
			// Resources performs the save with the caller's accounts, and the info it returns
			// supplies the metadata.
			info = resio.saveResource(accounts, new ObjectId(id), stream);
			result = DataUtil.getResourceMeta(context, info);
		} catch (ResioXcp x) {
			Error error = DataUtil.getError(x);
			WebException ex = new WebException(error);

			throw ex;
		} catch (IOException x) {
			x.printStackTrace();

			Error error = new Error("IOFailed", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		} catch (InvalidParameterXcp x) {
			x.printStackTrace();

			Error error = new Error("InternalError", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		} catch (XMLStreamException x) {
			x.printStackTrace();

			Error error = new Error("IOFailed", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		} catch (FactoryConfigurationError x) {
			x.printStackTrace();

			Error error = new Error("InternalError", x.getMessage());
			WebException ex = new WebException(error);

			throw ex;
		}
		return result;
	}
}
