/*
 * Part of the backend replacement: the legacy questions and answers (method=QA*, myQA, ad).
 */
package backend;

class Answers {

    static void register(final BackendServer s) throws Exception {
    }
}
