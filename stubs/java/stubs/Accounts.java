// The stand-in accounts that the sign-in stand-ins sign in and the local stand-in server knows:
// stand-in-accounts.json. The setting stubs.account (a system property) names the one signed in
// on this device; the first is the default.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class Accounts {

    public static final class Account {
        public final String key, id, name, token, secret;

        Account(JSONObject o) {
            key = o.optString("key");
            id = o.optString("id");
            name = o.optString("name");
            token = o.optString("token");
            secret = o.optString("secret");
        }
    }

    private static List<Account> all() {
        try (InputStream in = Accounts.class.getResourceAsStream("/stand-in-accounts.json")) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<Account> accounts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                accounts.add(new Account(array.getJSONObject(i)));
            }
            return accounts;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Account current() {
        String key = System.getProperty("stubs.account");
        List<Account> accounts = all();
        for (Account account : accounts) {
            if (account.key.equals(key)) {
                return account;
            }
        }
        return accounts.get(0);
    }

    /** The account whose Twitter or Facebook token this is, or null. */
    public static Account byToken(String token) {
        for (Account account : all()) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }
}
