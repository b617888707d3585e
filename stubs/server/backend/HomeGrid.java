/*
 * Part of the backend replacement: the legacy nearby merchants and their coupons, and the used cars.
 */
package backend;

class HomeGrid {

    static void register(final BackendServer s) throws Exception {
    }
}
