// Stand-in for the Parse SDK's anonymous-user check.
package com.parse;

public class ParseAnonymousUtils {
    public static boolean isLinked(ParseUser user) {
        return user != null && user.isLinkedWith("anonymous");
    }
}
