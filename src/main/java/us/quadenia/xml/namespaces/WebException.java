/*
 * Checked exception carrying an Error; code "404" with message "Not found" gives "404: Not found".
 */
package us.quadenia.xml.namespaces;

public class WebException extends Exception {
	private Error error;

	public WebException(Error error) {
		super(error.getCode() + ": " + error.getMessage());
		this.error = error;
	}

	public Error getError() {
		return error;
	}
}
