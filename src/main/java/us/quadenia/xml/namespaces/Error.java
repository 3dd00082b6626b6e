/*
 * An error's code and message, both set only by the constructor; WebException joins them as "code:
 * message".
 */
package us.quadenia.xml.namespaces;

public class Error {
	private String code;
	private String message;

	public Error(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
