/*
 * Runs each facade operation the way the web service calls it and checks its result or its error
 * code. Each test makes a folder of its own with a random name under the root and builds resources
 * there through small helpers that call the facade as the account "alice". Content goes in as byte
 * streams or Axiom elements and is read back as UTF-8 text for exact comparison. assertFails runs
 * a lambda and expects a WebException carrying a given error code.
 */
package us.quadenia.cmap.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.UUID;
import java.util.Vector;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.junit.Test;

import us.quadenia.commons.Context;
import us.quadenia.xml.namespaces.AccountList;
import us.quadenia.xml.namespaces.AclInfo;
import us.quadenia.xml.namespaces.CmapNamespace;
import us.quadenia.xml.namespaces.List;
import us.quadenia.xml.namespaces.Permission;
import us.quadenia.xml.namespaces.ResourceMetadata;
import us.quadenia.xml.namespaces.SimpleMetadata;
import us.quadenia.xml.namespaces.WebException;

/**
 * Each job of the facade, as a web service calls it, with the stand-in
 * server underneath; each test works in a folder of its own.
 */
public class CmapServerFacadeTest {
	/**
	 * Read-back content is compared with this exact string, so what the server stores must equal
	 * it byte for byte.
	 */
	private static final String CXL = "<cmap xmlns=\"" + CmapNamespace.NAMESPACE
		+ "\"><map><concept-list><concept id=\"c1\" label=\"Water\"/></concept-list></map></cmap>";
	/**
	 * The format given to every folder made here; it has the major/minor form.
	 */
	private static final String FOLDER = "x-nlk-project/x-folder";

	/**
	 * The base URL ends in "/", so a resource's URL is this base followed by its id, as the
	 * metadata test expects.
	 */
	private Context context = new Context("http://localhost/cmap/");
	/**
	 * The caller for most operations, and the owner of the folders the tests make.
	 */
	private AccountList alice = accounts("alice");

	private static AccountList accounts(String id) {
		AccountList accountList = new AccountList();

		accountList.getAccounts().add(id);
		return accountList;
	}

	/**
	 * Only name and format are set; the id and the other fields come from the facade.
	 */
	private static ResourceMetadata meta(String name, String format) {
		ResourceMetadata meta = new ResourceMetadata();

		meta.setName(name);
		meta.setFormat(format);
		return meta;
	}

	private static InputStream stream(String text) {
		// getBytes uses the platform charset; the texts here are ASCII, so the bytes match the
		// UTF-8 that text() decodes.
		return new ByteArrayInputStream(text.getBytes());
	}

	private static String text(InputStream stream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int c = 0;

		// Reads byte by byte until read returns -1, so the stream is drained to its end.
		while ((c = stream.read()) >= 0) {
			output.write(c);
		}
		return output.toString("UTF-8");
	}

	private static OMElement element(String xml) {
		return OMXMLBuilderFactory.createOMBuilder(new StringReader(xml)).getDocumentElement();
	}

	private static String alias(String target) {
		// The target attribute is unqualified, the form DataUtil.getAliasResource reads.
		return "<alias-resource xmlns=\"" + CmapNamespace.NAMESPACE + "\" target=\"" + target + "\"/>";
	}

	/**
	 * The last argument, account managers, is always null here.
	 */
	private String folder(String parentId, String name, AclInfo aclInfo) throws Exception {
		return CmapServerFacade.createFolder(alice, context, parentId,
			meta(name, FOLDER), aclInfo, null).getId();
	}

	private String folder() throws Exception {
		// getId("") is the root's id, and a random name keeps each test's folder apart from the
		// others under the root.
		return folder(CmapServerFacade.getId(""), UUID.randomUUID().toString(), null);
	}

	private String create(String folderId, String name, String format, String content,
		boolean overwrite) throws Exception {
		return CmapServerFacade.createResource(alice, context, meta(name, format),
			folderId, stream(content), overwrite).getId();
	}

	/**
	 * fail throws an AssertionError, which is not a WebException, so it escapes the catch; a
	 * WebException with another code fails assertEquals, and any other exception propagates.
	 */
	private static void assertFails(String code, Action action) throws Exception {
		try {
			action.run();
			fail("expected " + code);
		} catch (WebException x) {
			assertEquals(code, x.getError().getCode());
		}
	}

	/**
	 * Lets lambdas throw checked exceptions, which Runnable cannot.
	 */
	private interface Action {
		void run() throws Exception;
	}

	@Test
	public void createFolderMakesAFolderInItsParent() throws Exception {
		String parentId = folder();
		String id = folder(parentId, "Sub", null);

		assertTrue(CmapServerFacade.isProject(id));
		// A child's path is its parent's path, its name and a trailing "/".
		assertEquals(CmapServerFacade.getPath(parentId) + "Sub/", CmapServerFacade.getPath(id));
	}

	@Test
	public void createResourceFailsOnANameClashUnlessOverwrite() throws Exception {
		String folderId = folder();
		String id = create(folderId, "notes.txt", "text/plain", "one", false);

		// 41 is ResioXcp.RESOURCE_EXISTS, turned into a string by DataUtil.getError.
		assertFails("41", () -> create(folderId, "notes.txt", "text/plain", "two", false));
		// Overwriting keeps the first resource's id and replaces its content.
		assertEquals(id, create(folderId, "notes.txt", "text/plain", "three", true));
		assertEquals("three", text(CmapServerFacade.getResource(alice, id, null)));
	}

	@Test
	public void createCmapAndCreateResourceStoreAMapReadBackAsCXL() throws Exception {
		String folderId = folder();
		// An element passed to createCmap is stored with a null format, while the stream route
		// needs the CXL MIME type to be given.
		String fromElement = CmapServerFacade.createCmap(alice, context, meta("A", null),
			folderId, element(CXL), false).getId();
		String fromStream = create(folderId, "B", CmapServerFacade.CXL_CMAP_MIME_TYPE_STR, CXL, false);

		assertEquals("cmap", CmapServerFacade.getCmap(alice, fromElement).getLocalName());
		assertEquals(CXL, text(CmapServerFacade.getResource(alice, fromStream, null)));
		// A null part name and the part "cmap" both give back the stored text unchanged.
		assertEquals(CXL, text(CmapServerFacade.getResource(alice, fromStream, "cmap")));
	}

	@Test
	public void anAliasIsReadBackAsCXLWithItsTarget() throws Exception {
		String folderId = folder();
		String targetId = create(folderId, "target.txt", "text/plain", "x", false);
		String id = create(folderId, "link", CmapServerFacade.CXL_ALIAS_RESOURCE_MIME_TYPE_STR,
			alias(targetId), false);

		assertEquals(targetId, element(text(CmapServerFacade.getResource(alice, id, null)))
			.getAttributeValue(new javax.xml.namespace.QName("target")));
		// An alias whose CXL has no target attribute is refused.
		assertFails("InternalError", () -> create(folderId, "bad", CmapServerFacade
			.CXL_ALIAS_RESOURCE_MIME_TYPE_STR, "<alias-resource/>", false));
	}

	@Test
	public void readingRefusesWhatIsNotAMapOrHasABadFormat() throws Exception {
		String folderId = folder();
		String id = create(folderId, "a.txt", "text/plain", "plain", false);

		assertEquals("plain", text(CmapServerFacade.getResource(alice, id, null)));
		assertFails("ReadFailed", () -> CmapServerFacade.getCmap(alice, id));
		// "plain" has no slash, so it cannot be parsed as a MIME type and creation fails.
		assertFails("InternalError", () -> create(folderId, "b", "plain", "x", false));
		assertFails("InternalError", () -> create(folderId, "c",
			CmapServerFacade.CXL_CMAP_MIME_TYPE_STR, "<not-a-map/>", false));
	}

	@Test
	public void saveReplacesTheContentAndRefusesInvalidCXL() throws Exception {
		String folderId = folder();
		String fileId = create(folderId, "a.txt", "text/plain", "old", false);
		String mapId = create(folderId, "map", CmapServerFacade.CXL_CMAP_MIME_TYPE_STR, CXL, false);
		// Changing the concept's label makes the saved map differ from the stored one.
		String saved = CXL.replace("Water", "Ice");

		CmapServerFacade.saveResource(alice, context, fileId, stream("new"));
		CmapServerFacade.saveCmap(alice, context, mapId, element(saved));
		assertEquals("new", text(CmapServerFacade.getResource(alice, fileId, null)));
		assertEquals(saved, text(CmapServerFacade.getResource(alice, mapId, null)));
		// An element that is not a concept map is refused on save.
		assertFails("ParseError", () -> CmapServerFacade.saveCmap(alice, context, mapId,
			element("<not-a-map/>")));
	}

	@Test
	public void aSavedAliasReadsBackWithItsNewTarget() throws Exception {
		String folderId = folder();
		String id = create(folderId, "link", CmapServerFacade.CXL_ALIAS_RESOURCE_MIME_TYPE_STR,
			alias(folderId), false);
		String targetId = create(folderId, "t.txt", "text/plain", "x", false);

		CmapServerFacade.saveResource(alice, context, id, stream(alias(targetId)));
		assertTrue(text(CmapServerFacade.getResource(alice, id, null)).contains(targetId));
	}

	@Test
	public void renameAndDelete() throws Exception {
		String folderId = folder();
		String subId = folder(folderId, "Sub", null);
		String id = create(subId, "a.txt", "text/plain", "x", false);

		assertEquals("b.txt", CmapServerFacade.rename(alice, context, id, "b.txt").getName());
		assertEquals(id, CmapServerFacade.getId(CmapServerFacade.getPath(subId) + "b.txt"));
		// 42 is ResioXcp.FOLDER_NOT_EMPTY: the folder still holds the file, so the file has to be
		// deleted first.
		assertFails("42", () -> CmapServerFacade.delete(alice, subId));
		CmapServerFacade.delete(alice, id);
		assertFalse(CmapServerFacade.exists(id));
		CmapServerFacade.delete(alice, subId);
		assertFalse(CmapServerFacade.exists(subId));
	}

	@Test
	public void getListGivesAFoldersChildrenAndAMapsParts() throws Exception {
		String folderId = folder();
		String mapId = create(folderId, "map", CmapServerFacade.CXL_CMAP_MIME_TYPE_STR, CXL, false);
		List children = CmapServerFacade.getList(alice, context, folderId);
		List parts = CmapServerFacade.getList(alice, context, mapId);

		// The new folder holds only the map, so its list has one element.
		assertEquals(mapId, ((SimpleMetadata) children.getElementList().get(0)).getId());
		assertEquals(1, children.getElementList().size());
		// A map's list is its parts, marked by the PART_LIST QName, with the "cmap" part first.
		assertEquals(CmapNamespace.PART_LIST, parts.getQName());
		assertEquals("cmap", ((SimpleMetadata) parts.getElementList().get(0)).getName());
	}

	@Test
	public void metadataOfAResourceAPartAndThePathFromTheRoot() throws Exception {
		String folderId = folder();
		String mapId = create(folderId, "map", CmapServerFacade.CXL_CMAP_MIME_TYPE_STR, CXL, false);
		SimpleMetadata meta = CmapServerFacade.getMetadata(context, mapId, null);
		SimpleMetadata part = CmapServerFacade.getMetadata(context, mapId, "cmap");
		Vector path = CmapServerFacade.getMetadataPath(context, mapId);

		assertTrue(CmapServerFacade.isCmap(meta));
		// The base URL plus the map's id, since the base ends in "/" and the id has nothing to
		// encode.
		assertEquals("http://localhost/cmap/" + mapId, meta.getUrl());
		assertEquals("text/xml", part.getFormat());
		// The part and the resource report the same size, both read from the same stored content.
		assertEquals(meta.getSize(), part.getSize());
		// The path runs from the root through the test's folder to the map, so it has three
		// entries.
		assertEquals(3, path.size());
		assertEquals(CmapServerFacade.getId(""), ((SimpleMetadata) path.get(0)).getId());
		assertEquals(folderId, ((SimpleMetadata) path.get(1)).getId());
	}

	@Test
	public void getPathAndGetIdAreInverses() throws Exception {
		String folderId = folder();
		String id = create(folderId, "a.txt", "text/plain", "x", false);

		// The root's path is the empty string.
		assertEquals("", CmapServerFacade.getPath(CmapServerFacade.getId("")));
		assertTrue(CmapServerFacade.getPath(folderId).endsWith("/"));
		assertEquals(folderId, CmapServerFacade.getId(CmapServerFacade.getPath(folderId)));
		assertEquals(id, CmapServerFacade.getId(CmapServerFacade.getPath(id)));
		// A name that is not in the folder gives a null id, not an error.
		assertNull(CmapServerFacade.getId(CmapServerFacade.getPath(folderId) + "none"));
		assertFalse(CmapServerFacade.exists("no-such-id"));
	}

	@Test
	public void anAccessListKeepsOutWhomItDoesNotList() throws Exception {
		AclInfo aclInfo = new AclInfo();
		Vector permissions = new Vector();
		AccountList bob = accounts("bob");

		permissions.add(new Permission("read"));
		permissions.add(new Permission("write"));
		// Only alice is listed, with read at index 0 and write at index 1; bob has no entry.
		aclInfo.getPermissions().put("alice", permissions);
		String folderId = folder(folder(), "Private", aclInfo);

		assertTrue(CmapServerFacade.checkPermission(alice, folderId, new Permission("write")));
		assertFalse(CmapServerFacade.checkPermission(bob, folderId, new Permission("read")));
		CmapServerFacade.canRead(alice, folderId);
		// 40 is ResioXcp.ACCESS_DENIED: bob is kept from reading and from creating in the folder.
		assertFails("40", () -> CmapServerFacade.canRead(bob, folderId));
		assertFails("40", () -> CmapServerFacade.createResource(bob, context,
			meta("a.txt", "text/plain"), folderId, stream("x"), false));

		AclInfo read = CmapServerFacade.getAclInfo(folderId, alice);

		assertEquals("write", ((Permission) ((Vector) read.getPermissions().get("alice")).get(1)).getId());
		// subList(0, 1) is just read; new Vector copies it, so bob gets read without write.
		read.getPermissions().put("bob", new Vector(permissions.subList(0, 1)));
		CmapServerFacade.setAclInfo(folderId, alice, read);
		CmapServerFacade.canRead(bob, folderId);
		// After the list is written back, bob can read but still cannot write.
		assertFalse(CmapServerFacade.checkPermission(bob, folderId, new Permission("write")));
	}

	@Test
	public void kindsByIdAndByMetadata() throws Exception {
		String folderId = folder();
		String mapId = create(folderId, "map", CmapServerFacade.CXL_CMAP_MIME_TYPE_STR, CXL, false);
		String fileId = create(folderId, "a.txt", "text/plain", "x", false);

		assertTrue(CmapServerFacade.isCmap(mapId));
		assertFalse(CmapServerFacade.isCmap(fileId));
		assertFalse(CmapServerFacade.isProject(mapId));
		assertTrue(CmapServerFacade.isProject(CmapServerFacade.getMetadata(context, folderId, null)));
		assertFalse(CmapServerFacade.isProject(CmapServerFacade.getMetadata(context, fileId, null)));
	}

	@Test
	public void serverNamesComeFromTheSettings() throws Exception {
		// The settings are cleared in finally so later tests see the defaults.
		System.setProperty("cmapserver.name", "Test Server");
		System.setProperty("cmapserver.hostname", "cmap.test");
		try {
			assertEquals("Test Server", CmapServerFacade.getServerName());
			assertEquals("cmap.test", CmapServerFacade.getServerHostName());
		} finally {
			System.clearProperty("cmapserver.name");
			System.clearProperty("cmapserver.hostname");
		}
		// With no hostname setting, the host name falls back to the local host's address.
		assertEquals(InetAddress.getLocalHost().getHostAddress(), CmapServerFacade.getServerHostName());
	}

	@Test
	public void changeNichoUserIdMovesTheUsersFolderAndAccess() throws Exception {
		String oldId = UUID.randomUUID().toString();
		String newId = UUID.randomUUID().toString();
		AclInfo aclInfo = new AclInfo();
		Vector permissions = new Vector();

		permissions.add(new Permission("read"));
		aclInfo.getPermissions().put(oldId, permissions);
		// The user's folder sits under the root, is named by the old id, and lists the old id in
		// its access list.
		String folderId = folder(CmapServerFacade.getId(""), oldId, aclInfo);

		assertEquals(folderId, CmapServerFacade.changeNichoUserId(alice, context, oldId, newId).getId());
		// Renamed directly under the root, whose path is empty, so its path is just the new id and
		// "/".
		assertEquals(newId + "/", CmapServerFacade.getPath(folderId));
		CmapServerFacade.canRead(accounts(newId), folderId);
		assertFails("40", () -> CmapServerFacade.canRead(accounts(oldId), folderId));
		// 39 is ResioXcp.NO_SUCH_RESOURCE: no folder named by the old id is left to move.
		assertFails("39", () -> CmapServerFacade.changeNichoUserId(alice, context, oldId, newId));
	}
}
