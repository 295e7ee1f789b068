/*
 * A fixed string request body. It keeps the text, encodes it in its charset each time it is
 * written, and builds a content type with that charset appended.
 */
package com.sf.sdk.body;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringRequestBody implements RequestBody {
    private String content;
    private String contentType;
    private Charset charset;

    public StringRequestBody(final String content, final String mimeType, final String charset) {
        // Null content throws here, so getContent and toString never return null.
        if (content == null) {
            throw new IllegalArgumentException("content may not be null");
        }
        this.content = content;
        // Unknown charset names throw from Charset.forName, and null means UTF-8. Example: a null
        // mime type and charset give "text/plain; charset=UTF-8".
        this.charset = Charset.forName(charset != null ? charset : "UTF-8");
        this.contentType = (mimeType != null ? mimeType : "text/plain") + "; charset=" + this.charset.name();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // The bytes are encoded anew on each write; the stream is flushed but left open.
        byte[] data = this.content.getBytes(this.charset);
        outputStream.write(data);
        outputStream.flush();
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @NonNull
    @Override
    public String toString() {
        return content;
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
