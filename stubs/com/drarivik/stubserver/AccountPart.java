/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): accounts and sign-in,
 * verification codes, e-mail validation, profile, check-in, missions and the server settings.
 */
package com.drarivik.stubserver;

import org.json.JSONObject;

final class AccountPart implements Part {

    private final AccountServerStandIn server;
    /** The settings an operator gives, as /v1/setting serves them (none by default). */
    final JSONObject settings = new JSONObject();

    AccountPart(AccountServerStandIn server) {
        this.server = server;
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        if (exchange.path.equals("/v1/login")) {
            exchange.json(login(exchange.get("user"), exchange.get("pwd")));
        } else if (exchange.path.equals("/v1/setting")) {
            exchange.json(settings);
        } else {
            return false;
        }
        return true;
    }

    /** LoginClient.parseLogin reads the reply, and the engine reads it again as the user status. */
    private JSONObject login(String user, String password) throws Exception {
        Account account = server.account(user);
        JSONObject reply = new JSONObject();
        if (account == null) {
            return reply.put("error", AccountServerStandIn.ERROR_NO_ACCOUNT);
        }
        if (!account.password.equals(password)) {
            return reply.put("error", AccountServerStandIn.ERROR_CREDENTIAL);
        }
        reply.put("error", 0).put("token", server.issueToken(account)).put("account", user).put("email", user)
                .put("quota", account.quota()).put("left_size", account.leftSize());
        return reply.put("user_cloud", new JSONObject().put("quota", account.quota()).put("left_size", account.leftSize()));
    }
}
