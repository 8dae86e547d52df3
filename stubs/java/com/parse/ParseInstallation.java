// Stand-in for the Parse SDK's installation: this device's record on the backend, which pushes
// are addressed to.
package com.parse;

public class ParseInstallation extends ParseObject {
    static ParseInstallation current;

    public ParseInstallation() {
        super("_Installation");
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
        }
        return current;
    }

    public static ParseQuery<ParseInstallation> getQuery() {
        return ParseQuery.getQuery("_Installation");
    }
}
