// Stand-in for the Parse SDK's callback of the same name (the SDK is not served at the API the app calls).
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
