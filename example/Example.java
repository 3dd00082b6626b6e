/*
 * Each facade call below gets the same account list and context. The folder's id feeds storing and
 * listing, and the stored map's id feeds the path and read-back calls, so the folder must be made
 * before the map.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import us.quadenia.cmap.facade.CmapServerFacade;
import us.quadenia.commons.Context;
import us.quadenia.xml.namespaces.AccountList;
import us.quadenia.xml.namespaces.List;
import us.quadenia.xml.namespaces.ResourceMetadata;
import us.quadenia.xml.namespaces.SimpleMetadata;

/**
 * What a web service does with the facade: creates a folder, stores the
 * concept map of the CXL file given, lists the folder and reads the map back.
 */
public class Example {
	/**
	 * args[0] must name a readable CXL file; it is only read after the folder is created, so a
	 * missing argument throws there.
	 */
	public static void main(String args[]) throws Exception {
		AccountList accounts = new AccountList();
		Context context = new Context("http://localhost:8080/cmap/");
		String rootId = CmapServerFacade.getId("");

		// Fill the account list before the first facade call, since every call gets this same
		// object.
		accounts.getAccounts().add("alice");

		ResourceMetadata folderMeta = new ResourceMetadata();

		folderMeta.setName("Examples");
		folderMeta.setFormat("x-nlk-project/x-folder");
		ResourceMetadata folder = CmapServerFacade.createFolder(accounts, context,
			rootId, folderMeta, null, null);

		ResourceMetadata mapMeta = new ResourceMetadata();

		mapMeta.setName("Water");
		mapMeta.setFormat(CmapServerFacade.CXL_CMAP_MIME_TYPE_STR);
		ResourceMetadata map = CmapServerFacade.createResource(accounts, context,
			mapMeta, folder.getId(), new FileInputStream(args[0]), true);

		List list = CmapServerFacade.getList(accounts, context, folder.getId());

		// Each listed element is cast to SimpleMetadata, so any other element type throws
		// ClassCastException.
		for (Object element : list.getElementList()) {
			SimpleMetadata meta = (SimpleMetadata) element;

			System.out.println(meta.getName() + "\t" + meta.getFormat() + "\t" + meta.getUrl());
		}
		System.out.println("Path: " + CmapServerFacade.getPath(map.getId()));

		InputStream cxl = CmapServerFacade.getResource(accounts, map.getId(), null);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int c = 0;

		// read() returns -1 at the end, which stops the copy; decoding as UTF-8 only after all
		// bytes are in keeps multi-byte characters whole.
		while ((c = cxl.read()) >= 0) {
			output.write(c);
		}
		System.out.println(output.toString("UTF-8"));
	}
}
