/*
 * Part of the backend replacement: the dealer's work bench: inquiry and maintenance orders to grab, messages, coupon checks.
 */
package backend;

class WorkBench {

    static void register(final BackendServer s) throws Exception {
    }
}
