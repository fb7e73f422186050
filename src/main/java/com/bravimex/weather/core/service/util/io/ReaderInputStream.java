package com.bravimex.weather.core.service.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Exposes a Reader as an InputStream by encoding its characters with the given encoder on demand.
 */
public class ReaderInputStream extends InputStream {

    /**
     * End of stream marker
     */
    private static final int EOF = -1;

    /**
     * Source Reader
     */
    private final Reader reader;

    /**
     * Target Encoder
     */
    private final CharsetEncoder encoder;

    /**
     * Encoded output ByteBuffer
     */
    private final ByteBuffer byteBuffer;

    /**
     * Input CharBuffer
     */
    private final CharBuffer charBuffer;

    /**
     * CoderResult
     */
    private CoderResult lastResult;

    /**
     * End Of Input
     */
    private boolean endOfInput;

    /**
     * Construct a <code>ReaderInputStream</code>
     * for the specified reader, character set encoder
     * and input buffer size.
     *
     * @param reader     the target {@link Reader}.
     * @param encoder    The charset encoder.
     * @param bufferSize the size of the input buffer.
     */
    public ReaderInputStream(final Reader reader, final CharsetEncoder encoder, final int bufferSize) {
        this.reader = reader;
        this.encoder = encoder;
        this.charBuffer = CharBuffer.allocate(bufferSize);
        // Both buffers are kept in read mode; flipping a fresh buffer makes it start empty, so the
        // first read goes through fillBuffer.
        this.charBuffer.flip();
        // Encoded output is staged 128 bytes at a time, whatever bufferSize is.
        this.byteBuffer = ByteBuffer.allocate(128);
        this.byteBuffer.flip();
    }

    /**
     * Construct a <code>ReaderInputStream</code>
     * for the specified reader, character set
     * and input buffer size. Malformed and unmappable
     * characters are replaced.
     *
     * @param reader     the target {@link Reader}.
     * @param charset    The charset.
     * @param bufferSize the size of the input buffer.
     */
    public ReaderInputStream(final Reader reader, final Charset charset, final int bufferSize) {
        this(reader, charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE), bufferSize);
    }

    /**
     * Construct a <code>ReaderInputStream</code>
     * for the specified reader and character set
     * with an input buffer size of 1024.
     *
     * @param reader   the target {@link Reader}.
     * @param charset  the charset.
     */
    public ReaderInputStream(final Reader reader, final Charset charset) {
        this(reader, charset, 1024);
    }

    private void fillBuffer() throws IOException {
        // Read more chars only when the encoder last needed input (underflow); after an overflow
        // it still holds unconsumed chars and only needs room in byteBuffer.
        if (!endOfInput && (lastResult == null || lastResult.isUnderflow())) {
            // compact switches to write mode and keeps unread chars at the front, so the reader
            // appends after them.
            charBuffer.compact();
            final int position = charBuffer.position();
            final int count = reader.read(charBuffer.array(), position, charBuffer.remaining());
            if (count == EOF) {
                endOfInput = true;
            } else {
                charBuffer.position(position + count);
            }
            charBuffer.flip();
        }
        byteBuffer.compact();
        // Passing endOfInput tells the encoder that leftover chars are final rather than waiting
        // for more.
        lastResult = encoder.encode(charBuffer, byteBuffer, endOfInput);
        byteBuffer.flip();
    }

    @Override
    public int read(final byte[] array, int offset, int length) throws IOException {
        if (array == null) {
            throw new NullPointerException("Byte array must not be null");
        }
        if (length < 0 || offset < 0 || offset + length > array.length) {
            throw new IndexOutOfBoundsException("Array Size=" + array.length +
                    ", offset=" + offset + ", length=" + length);
        }
        int read = 0;
        if (length == 0) {
            return 0; // Always return 0 if the user asked for a zero length read
        }
        while (length > 0) {
            if (byteBuffer.hasRemaining()) {
                final int bytesToCopy = Math.min(byteBuffer.remaining(), length);
                byteBuffer.get(array, offset, bytesToCopy);
                offset += bytesToCopy;
                length -= bytesToCopy;
                read += bytesToCopy;
            } else {
                fillBuffer();
                if (endOfInput && !byteBuffer.hasRemaining()) {
                    break;
                }
            }
        }
        // Report EOF only when nothing was copied; a partial read returns its count first.
        return read == 0 && endOfInput ? EOF : read;
    }

    @Override
    public int read(final byte[] array) throws IOException {
        return read(array, 0, array.length);
    }

    @Override
    public int read() throws IOException {
        do {
            if (byteBuffer.hasRemaining()) {
                // Mask to 0..255 so a 0xFF byte is not confused with EOF (-1).
                return byteBuffer.get() & 0xFF;
            }
            fillBuffer();
        } while (!endOfInput || byteBuffer.hasRemaining());

        return EOF;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
