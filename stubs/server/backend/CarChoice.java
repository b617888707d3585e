/*
 * Part of the backend replacement: the new-car catalogue, filters, regions, dealers and the low-price inquiry.
 */
package backend;

class CarChoice {

    static void register(final BackendServer s) throws Exception {
    }
}
