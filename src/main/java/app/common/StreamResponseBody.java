/*
 * Adapts a stored content type string, length and buffered byte source into an OkHttp
 * ResponseBody, returning each as it was given.
 */
package app.common;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public final class StreamResponseBody extends ResponseBody {
    private final long contentLength;

    private final String contentTypeString;
    private final BufferedByteSource bodySource;

    public StreamResponseBody(String contentTypeString, long contentLength, BufferedByteSource source) {
        this.contentTypeString = contentTypeString;
        this.contentLength = contentLength;
        this.bodySource = source;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public MediaType contentType() {
        // A null type string gives a null MediaType; MediaType.parse is called only when text is
        // present.
        return contentTypeString != null ? MediaType.parse(contentTypeString) : null;
    }

    @Override
    public BufferedByteSource source() {
        return bodySource;
    }
}
