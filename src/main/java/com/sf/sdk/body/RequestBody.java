/*
 * An HTTP request body: its content type, its string content, and how it is written to a stream.
 */
package com.sf.sdk.body;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {

    String getContentType();

    void writeTo(OutputStream outputStream) throws IOException;

    String getContent();
}
