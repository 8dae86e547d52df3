// Stand-in for the Parse SDK's callback of the same name (the SDK is not served at the API the app calls).
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> {
    void done(List<T> objects, ParseException e);
}
