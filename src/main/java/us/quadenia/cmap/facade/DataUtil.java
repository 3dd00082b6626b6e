/*
 * Converts values between the web service's XML-side classes and the CmapServer's classes, each
 * method a stateless static step. Metadata flows from a ResourceInfo through setMeta, which fills
 * the fields shared by resources and parts and builds a URL from the call's base URL and the
 * encoded id. Access lists are rebuilt in both directions as id strings or Permission objects.
 * Concept maps, aliases and other objects become in-memory byte streams, and streams are parsed
 * back into Axiom elements, concept maps or aliases.
 */
package us.quadenia.cmap.facade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import nlk.base.AccountManagerInfo;
import nlk.base.AliasResource;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ProjectManager;
import nlk.xml.CXLImporter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMXMLBuilderFactory;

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

/**
 * Conversions between the web service's data types and the CmapServer's.
 */
public class DataUtil {
	/**
	 * Every member is static, so no instance is ever needed.
	 */
	private DataUtil() {
	}

	// --------------------------------------------------------------------------
	// Accounts and errors
	// --------------------------------------------------------------------------
	public static Vector getAccountsVector(AccountList accountList) {
		// Hands back the AccountList's own Vector, so adding to the result changes the list passed
		// in.
		return accountList.getAccounts();
	}

	public static Error getError(ResioXcp x) {
		// The numeric code becomes a decimal string, so RESOURCE_EXISTS (41) becomes "41"; callers
		// compare codes as strings.
		return new Error(String.valueOf(x.getCode()), x.getMessage());
	}

	// --------------------------------------------------------------------------
	// Metadata
	// --------------------------------------------------------------------------
	/**
	 * Gets the ResourceInfo of a resource to create; the format must be
	 * major/minor.
	 */
	public static ResourceInfo getResourceInfo(Context context,
		ResourceMetadata metadata) throws InvalidParameterXcp {
		// Only the name and the MIME type are set; id, time and folder are left null.
		ResourceInfo info = new ResourceInfo();

		info.setResourceName(metadata.getName());
		// The MIMEType constructor splits at the first slash: "text/plain" gives major "text" and
		// minor "plain", while "plain" has no slash and throws InvalidParameterXcp.
		info.setResourceMIMETypeRef(new MIMEType(metadata.getFormat()));
		return info;
	}

	public static ResourceMetadata getResourceMeta(Context context,
		ResourceInfo info) throws ResioXcp, MalformedURLException,
		UnsupportedEncodingException {
		ResourceMetadata meta = new ResourceMetadata();
		ObjectId resourceId = info.getResourceId();

		// The size is the length of the stored file, which File.length reports as 0 when no file
		// is at that path; the time is in milliseconds since the epoch.
		setMeta(meta, context, info.getResourceName(),
			info.getResourceMIMETypeRef().toString(), resourceId,
			new File(ProjectManager.findResourcePathname(resourceId)).length(),
			info.getTimeResourceModifiedRef().getTime());
		return meta;
	}

	public static List getResourceMetaList(Context context, Vector resources)
		throws ResioXcp, MalformedURLException, UnsupportedEncodingException {
		// The QName is left unset; an empty Vector gives an empty list.
		List list = new List();

		// One metadata per element, in the Vector's order; every element must be a ResourceInfo or
		// the cast fails.
		for (int index = 0; index < resources.size(); index++) {
			list.getElementList().add(getResourceMeta(context,
				(ResourceInfo) resources.elementAt(index)));
		}
		return list;
	}

	/**
	 * Gets the metadata of the part named name of a resource.
	 */
	public static SimpleMetadata getSimpleMeta(Context context, String name,
		String format, ObjectId resourceId, long size, long lastModified)
		throws MalformedURLException, UnsupportedEncodingException {
		SimpleMetadata meta = new SimpleMetadata();

		setMeta(meta, context, name, format, resourceId, size, lastModified);
		meta.setUrl(meta.getUrl() + "/" + URLEncoder.encode(name, "UTF-8"));
		return meta;
	}

	private static void setMeta(SimpleMetadata meta, Context context,
		String name, String format, ObjectId resourceId, long size,
		long lastModified)
		throws MalformedURLException, UnsupportedEncodingException {
		String id = resourceId.toString();

		meta.setId(id);
		meta.setName(name);
		meta.setFormat(format);
		meta.setSize(size);
		meta.setLastModified(lastModified);
		meta.setUrl(new URL(new URL(context.getBaseURL()),
			URLEncoder.encode(id, "UTF-8")).toString());
	}

	// --------------------------------------------------------------------------
	// Access lists
	// --------------------------------------------------------------------------
	public static ProjectAclInfo getProjectAclInfo(AclInfo aclInfo,
		AccountList accountList) {
		// No access list maps to no ProjectAclInfo.
		if (aclInfo == null) {
			return null;
		}
		ProjectAclInfo projectAclInfo = new ProjectAclInfo();
		Hashtable permissions = aclInfo.getPermissions();

		// Each account keeps its permissions in the same order, as id strings; an account with an
		// empty Vector is kept with an empty Vector.
		for (Enumeration e = permissions.keys(); e.hasMoreElements();) {
			String accountId = (String) e.nextElement();
			Vector accountPermissions = (Vector) permissions.get(accountId);
			Vector ids = new Vector();

			for (int index = 0; index < accountPermissions.size(); index++) {
				ids.addElement(((Permission) accountPermissions.elementAt(index)).getId());
			}
			projectAclInfo.getPermissions().put(accountId, ids);
		}
		return projectAclInfo;
	}

	/**
	 * The argument must not be null; unlike the converse, it has no null check.
	 */
	public static AclInfo getAclInfo(ProjectAclInfo projectAclInfo) {
		AclInfo aclInfo = new AclInfo();
		Hashtable permissions = projectAclInfo.getPermissions();

		for (Enumeration e = permissions.keys(); e.hasMoreElements();) {
			String accountId = (String) e.nextElement();
			Vector ids = (Vector) permissions.get(accountId);
			Vector accountPermissions = new Vector();

			for (int index = 0; index < ids.size(); index++) {
				// Inverse of getProjectAclInfo: {"alice": ["read", "write"]} becomes {"alice":
				// [Permission("read"), Permission("write")]}, order kept.
				accountPermissions.addElement(new Permission((String) ids.elementAt(index)));
			}
			aclInfo.getPermissions().put(accountId, accountPermissions);
		}
		return aclInfo;
	}

	public static AccountManagerInfo getAccountManagerInfo(AccManagerInfo accManagerInfo) {
		if (accManagerInfo == null) {
			return null;
		}
		// The AccManagerInfo's own Vector is passed on, not a copy.
		return new AccountManagerInfo(accManagerInfo.getAccountIds());
	}

	// --------------------------------------------------------------------------
	// XML, concept maps and aliases
	// --------------------------------------------------------------------------
	public static InputStream getXMLStream(OMElement element)
		throws XMLStreamException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		// The whole element is written into memory before any byte can be read back.
		element.serialize(output);
		return new ByteArrayInputStream(output.toByteArray());
	}

	public static InputStream getXMLStream(ConceptMap cmap)
		throws UnsupportedEncodingException {
		// The CXL text is encoded as UTF-8 and held whole in memory.
		return new ByteArrayInputStream(cmap.getCXL().getBytes("UTF-8"));
	}

	public static OMElement getCmapXML(InputStream stream)
		throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();

		// With DTD support off, a DOCTYPE in the input is not processed.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		// Axiom builds the tree on demand as it is walked, so the stream is still being read after
		// this returns and must not be closed first.
		return OMXMLBuilderFactory.createStAXOMBuilder(factory
			.createXMLStreamReader(stream)).getDocumentElement();
	}

	/**
	 * Decodes CXL; what is not a concept map is refused.
	 */
	public static ConceptMap getCmap(InputStream stream)
		throws IOException, InvalidParameterXcp {
		// The importer gives null for input that is not a concept map; that case becomes an
		// InvalidParameterXcp, not a null return.
		ConceptMap cmap = CXLImporter.getDecodedMap(stream);

		if (cmap == null) {
			throw new InvalidParameterXcp("Not a concept map");
		}
		return cmap;
	}

	/**
	 * Gets the object written with Java serialization.
	 */
	public static InputStream getObjectStream(Object object) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ObjectOutputStream objectStream = new ObjectOutputStream(output);

		objectStream.writeObject(object);
		// Closing flushes the object stream's buffered data into output; read before that, the
		// bytes could be incomplete.
		objectStream.close();
		return new ByteArrayInputStream(output.toByteArray());
	}

	/**
	 * Reads an alias from its CXL: an alias-resource element whose target
	 * attribute is the id of the resource it points at.
	 */
	public static AliasResource getAliasResource(Context context,
		InputStream stream, ResourceInfo info)
		throws XMLStreamException, InvalidParameterXcp {
		// The root element's name is not checked, and the unqualified QName matches an unprefixed
		// attribute, which has no namespace even under a default namespace, as in <alias-resource
		// xmlns="..." target="id"/>.
		String target = getCmapXML(stream).getAttributeValue(new QName("target"));

		if (target == null) {
			throw new InvalidParameterXcp("Alias resource has no target");
		}
		return new AliasResource(new ObjectId(target));
	}

	public static OMElement getCXLAliasResource(AliasResource alias,
		ResourceInfo info) {
		OMFactory factory = OMAbstractFactory.getOMFactory();
		// The empty prefix makes CmapNamespace.NAMESPACE the default namespace, and the null
		// namespace keeps target unqualified, the form getAliasResource reads back.
		OMElement element = factory.createOMElement("alias-resource",
			factory.createOMNamespace(CmapNamespace.NAMESPACE, ""));

		element.addAttribute("target", alias.getTargetId().toString(), null);
		return element;
	}
}
