// Stand-in for the Parse SDK's bundled copy of httpmime: hands on to the served httpmime.
package com.parse.entity.mime.content;

import java.io.UnsupportedEncodingException;

public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {
    public StringBody(String text) throws UnsupportedEncodingException {
        super(text);
    }
}
