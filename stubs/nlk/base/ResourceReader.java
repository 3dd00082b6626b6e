/*
 * Stand-in for the CmapServer's own nlk library, which can't be had here:
 * written from the calls of CmapServerFacade alone.
 */
package nlk.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads the stored content of a resource.
 */
public class ResourceReader {
	private String tokenId;
	private File file;

	public ResourceReader(String tokenId, File file) {
		this.tokenId = tokenId;
		this.file = file;
	}

	public String getTokenId() {
		return tokenId;
	}

	public long getResourceLength() {
		return file.length();
	}

	/**
	 * Reads the object stored with Java serialization.
	 */
	public Object readResource() throws IOException {
		ObjectInputStream stream = new ObjectInputStream(new FileInputStream(file));

		try {
			return stream.readObject();
		} catch (ClassNotFoundException x) {
			throw new IOException(x);
		} finally {
			stream.close();
		}
	}

	public long readResourceBytes(byte array[], int offset, int length)
		throws IOException {
		InputStream stream = new FileInputStream(file);
		long total = 0;

		try {
			int count = 0;

			while ((total < length)
				&& ((count = stream.read(array, offset + (int) total,
					length - (int) total)) >= 0)) {
				total += count;
			}
		} finally {
			stream.close();
		}
		return total;
	}
}
