/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): one concern's requests.
 */
package com.drarivik.stubserver;

interface Part {

    /** Answers the request and returns true when it is this part's; false leaves it to the next. */
    boolean handle(Exchange exchange) throws Exception;
}
