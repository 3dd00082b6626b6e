/*
 * A bean for one resource's id, name, format, size, last-modified time and URL, each set through
 * its own setter; Example prints the name, format and url of each listed element.
 */
package us.quadenia.xml.namespaces;

public class SimpleMetadata {
	private String id;
	private String name;
	private String format;
	/**
	 * Unset size and lastModified stay 0, which reads the same as a real zero.
	 */
	private long size;
	private long lastModified;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
