/*
 * The three outcomes of one command exchange: accepted, no reply, or an error reply.
 */
package unnamed;

enum ResponseStatus {
    OK,
    TIMEOUT,
    ERROR;
}
