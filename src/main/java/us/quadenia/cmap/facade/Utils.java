package us.quadenia.cmap.facade;

import java.util.StringTokenizer;
import java.util.Vector;

public class Utils {
	private Utils() {
	}

	/**
	 * Gets the names of a path separated by "/", in order.
	 */
	public static Vector getPathElements(String path) {
		Vector elements = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(path, "/");

		while (tokenizer.hasMoreTokens() == true) {
			elements.addElement(tokenizer.nextToken());
		}
		return elements;
	}
}
