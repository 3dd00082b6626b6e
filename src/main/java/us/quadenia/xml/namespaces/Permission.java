package us.quadenia.xml.namespaces;

/**
 * A permission, such as read or write.
 */
public class Permission {
	private String id;

	public Permission(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
