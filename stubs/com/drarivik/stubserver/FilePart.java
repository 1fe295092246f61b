/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): files: uploads and their PUTs, pictures, music, /v2/file, apps and moments, stored per account.
 */
package com.drarivik.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class FilePart implements Part {

    private final AccountServerStandIn server;

    FilePart(AccountServerStandIn server) {
        this.server = server;
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        if (exchange.path.equals("/v2/file/list")) {
            exchange.json(listFiles(exchange));
        } else {
            return false;
        }
        return true;
    }

    /** FileTransferClient.syncFileAndDesc: the files of a category changed since ct. */
    private JSONObject listFiles(Exchange exchange) throws Exception {
        JSONObject reply = new JSONObject();
        if (server.signedIn(exchange) == null) {
            return reply.put("error", AccountServerStandIn.ERROR_CREDENTIAL);
        }
        long since = exchange.getLong("ct", 0);
        return reply.put("error", 0).put("data", new JSONObject().put("max_ct", since).put("files", new JSONArray()));
    }
}
