/*
 * Part of the backend replacement: the dealer's profile, avatar upload, credit points and their exchange, password.
 */
package backend;

class Profile {

    static void register(final BackendServer s) throws Exception {
    }
}
