/*
 * Linear search that returns the first token with the given id, skipping null entries, or null
 * when none matches.
 */
package uk.co.solrarel.firetv.auth;

import java.util.ArrayList;

public class AuthTokenList extends ArrayList<AuthToken> {

    public AuthToken findById(int id) {
        for(int i = 0; i < this.size(); i++) {
            AuthToken token = this.get(i);
            if (token != null && token.getId() == id) {
                return token;
            }
        }
        return null;
    }
}
