/*
 * Reads a text file as characters after removing a leading UTF-8 byte order mark. The constructor
 * reads up to three bytes through a pushback stream and pushes back any that are not part of the
 * mark. It then decodes the rest with an InputStreamReader using the platform default charset.
 */
package com.htc.home.personalize.SceneProvider.util;

import com.htc.home.personalize.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class UnicodeFileReader extends Reader {
    private static final String LOG_TAG = Logger.getLogTag(UnicodeFileReader.class);
    private static final int BOM_MAX_BYTE = 3; // UTF-8 BOM max bytes.
    private final PushbackInputStream m_PushbackStream;
    private final InputStreamReader m_InputStreamReader;

    /*
     * UTF-8 : 0xef 0xbb 0xbf.
     * Other. : No BOM
     */
    public UnicodeFileReader(final String filename) throws IOException {
        byte bom[] = new byte[BOM_MAX_BYTE];
        int unread, n;
        FileInputStream fis = new FileInputStream(filename);

        m_PushbackStream = new PushbackInputStream(fis, BOM_MAX_BYTE);
        // read may return fewer than three bytes, or -1 for an empty file; in those cases the mark
        // check fails.
        n = m_PushbackStream.read(bom, 0, bom.length);

        if (n >= BOM_MAX_BYTE && (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF)) {
            unread = n - BOM_MAX_BYTE;
            Logger.d(LOG_TAG, "The file, %s, is with BOM. Skip the BOM.", filename);
        } else {
            unread = n;
            Logger.d(LOG_TAG, "The file, %s, is not with BOM. Reset it.", filename);
        }

        // Example: a file starting with "<?x" gives n = 3 with no mark, so all 3 bytes are pushed
        // back. With the mark, unread is 0 and nothing is returned to the stream.
        if (unread > 0) {
            m_PushbackStream.unread(bom, (n - unread), unread);
        } else if (unread < -1) {
            m_PushbackStream.unread(bom, 0, 0);
        }

        m_InputStreamReader = new InputStreamReader(m_PushbackStream);
    }

    @Override
    public void close() throws IOException {
        // Closes both the decoder and the underlying stream.
        if (m_InputStreamReader != null) {
            m_InputStreamReader.close();
        }

        if (m_PushbackStream != null) {
            m_PushbackStream.close();
        }
    }

    @Override
    public int read(final char[] buf, final int off, final int len) throws IOException {
        int n;
        n = m_InputStreamReader.read(buf, off, len);
        return n;
    }
}
