/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): reports and other services: feedback, crash and log uploads, dump keys, push statistics, cards, device lookup, phone-number rules, domain IPs, report hosts and reachability checks.
 */
package com.drarivik.stubserver;

final class ReportPart implements Part {

    private final AccountServerStandIn server;

    ReportPart(AccountServerStandIn server) {
        this.server = server;
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        return false;
    }
}
