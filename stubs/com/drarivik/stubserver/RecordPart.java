/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): the records' backup, restore, delete, checkup_keys and pack/backup (contacts, groups, SMS, MMS, call log, alarms, bookmarks, dictionary, settings, calendar), stored per account.
 */
package com.drarivik.stubserver;

final class RecordPart implements Part {

    private final AccountServerStandIn server;

    RecordPart(AccountServerStandIn server) {
        this.server = server;
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        return false;
    }
}
