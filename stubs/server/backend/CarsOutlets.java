/*
 * Part of the backend replacement: the customer's cars, violations, coupons, and the service outlets.
 */
package backend;

class CarsOutlets {

    static void register(final BackendServer s) throws Exception {
    }
}
