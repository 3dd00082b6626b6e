package us.quadenia.cmap.facade;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that closes the stream it reads when its end is read.
 */
public class AutoClosingInputStream extends FilterInputStream {
	public AutoClosingInputStream(InputStream stream) {
		super(stream);
	}

	public int read() throws IOException {
		return closeAtEnd(super.read());
	}

	public int read(byte array[], int offset, int length) throws IOException {
		return closeAtEnd(super.read(array, offset, length));
	}

	private int closeAtEnd(int result) throws IOException {
		if (result < 0) {
			close();
		}
		return result;
	}
}
