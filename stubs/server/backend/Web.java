/*
 * Part of the backend replacement: the web pages (H5 under /h5/, legacy pages at /web/index.php) and the legacy customer orders.
 */
package backend;

class Web {

    static void register(final BackendServer s) throws Exception {
    }
}
