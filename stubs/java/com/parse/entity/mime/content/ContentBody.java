// Stand-in for the Parse SDK's bundled copy of httpmime: hands on to the served httpmime.
package com.parse.entity.mime.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
