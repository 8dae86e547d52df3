// Stand-in for the Parse SDK's bundled copy of httpmime: hands on to the served httpmime.
package com.parse.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
