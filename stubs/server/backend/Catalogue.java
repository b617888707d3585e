/*
 * Part of the backend replacement: the legacy car catalogue, maintenance booking, rent and bargain cars, search.
 */
package backend;

class Catalogue {

    static void register(final BackendServer s) throws Exception {
    }
}
