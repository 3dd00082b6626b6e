package us.quadenia.commons;

/**
 * The context of a call to the web service: its base URL, from which the
 * URLs of the metadata are made.
 */
public class Context {
	private String baseURL;

	public Context(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getBaseURL() {
		return baseURL;
	}
}
