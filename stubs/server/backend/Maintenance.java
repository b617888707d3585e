/*
 * Part of the backend replacement: the maintenance booking: dealers by region, dates and hours, consultants.
 */
package backend;

class Maintenance {

    static void register(final BackendServer s) throws Exception {
    }
}
