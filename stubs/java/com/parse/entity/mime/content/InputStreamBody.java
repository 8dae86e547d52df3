// Stand-in for the Parse SDK's bundled copy of httpmime: hands on to the served httpmime.
package com.parse.entity.mime.content;

import java.io.InputStream;

public class InputStreamBody extends org.apache.http.entity.mime.content.InputStreamBody implements ContentBody {
    public InputStreamBody(InputStream in, String filename) {
        super(in, filename);
    }
}
