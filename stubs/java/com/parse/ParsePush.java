// Stand-in for the Parse SDK's push: LocalServer delivers it to the installations the query finds.
package com.parse;

public class ParsePush {
    private String message;
    private ParseQuery<ParseInstallation> query;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQuery(ParseQuery<ParseInstallation> query) {
        this.query = query;
    }

    public void sendInBackground() {
        Parse.inBackground(() -> {
            try {
                LocalServer.push(query, message);
            } catch (org.json.JSONException e) {
                throw new ParseException(ParseException.SCRIPT_ERROR, e.getMessage());
            }
            return null;
        }, null);
    }
}
