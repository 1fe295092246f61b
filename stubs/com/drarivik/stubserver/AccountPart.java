/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): accounts and sign-in,
 * verification codes, e-mail validation, profile, check-in, missions and the server settings.
 * The /v1 paths are the account server's (LoginClient, RegisterClient, AccountApi, CloudServiceImpl,
 * CheckinApi, MissionTransfer, BackupClient); the /1/cgi paths are the sign-in service's
 * (LoginClient, RegisterClient, AccountManager2), which answer `ret` (1 = done) as
 * CmaErrorMapper reads it.
 */
package com.drarivik.stubserver;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountPart implements Part {

    /** The error for what is refused: a wrong code, an address not yet confirmed, a mission unknown
     * or done (7 is what the app shows as a wrong verification code). */
    static final int ERROR_REFUSED = 7;
    /** The space of an account made by /v1/reg: the 5 GB the app assumes (CloudTransferEngine). */
    static final long NEW_ACCOUNT_QUOTA = 5L << 30;
    /** The sign-in service's ret codes: done, a field missing, a wrong code or password, the
     * account unknown, the name taken, the token or phone another's. */
    static final int RET_DONE = 1, RET_MISSING = 12000, RET_WRONG = 12004, RET_NO_ACCOUNT = 12008,
            RET_TAKEN = 12005, RET_CONFLICT = 12009;

    private final AccountServerStandIn server;
    private final Random random = new Random();
    /** The settings an operator gives, as /v1/setting serves them (none by default). */
    public final JSONObject settings = new JSONObject();
    /** The missions an operator gives: id -> the space completing it adds (none by default). */
    private final Map<Integer, Long> missions = new ConcurrentSkipListMap<Integer, Long>();
    /** The codes sent by SMS or voice, by phone (dial code + number), and mailed, by address. */
    private final Map<String, String> texted = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mailed = new ConcurrentHashMap<String, String>();
    /** The sign-in service's sessions (sid), and the phones bound to accounts. */
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> phones = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> ssoTokens = new ConcurrentHashMap<String, Account>();

    AccountPart(AccountServerStandIn server) {
        this.server = server;
    }

    /** Offers a mission whose completion adds space bytes to an account's quota, once. */
    public void addMission(int id, long space) {
        missions.put(id, space);
    }

    /** The last code sent by SMS or voice to phone (dial code + number), as the user reads it. */
    public String lastTextedCode(String phone) {
        return texted.get(phone);
    }

    /** The last code mailed to address by /v1/validate/email, as the user reads it. */
    public String lastMailedCode(String address) {
        return mailed.get(address);
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        switch (exchange.path) {
            case "/v1/login":
                exchange.json(login(exchange.get("user"), exchange.get("pwd")));
                return true;
            case "/v1/reg":
                exchange.json(register(exchange));
                return true;
            case "/v1/check_user":
                exchange.json(new JSONObject().put("error", 0).put("exist", find(exchange.get("user")) != null)
                        .put("exist_google", false));
                return true;
            case "/v1/setting":
                exchange.json(settings);
                return true;
            case "/v1/phone_case/query":
                // No phone case is known for any device.
                exchange.json(new JSONObject());
                return true;
            case "/v1/quota":
            case "/v1/logout":
            case "/v1/validate/email":
            case "/v1/validate/confirm_email":
            case "/v1/validate/check_email":
            case "/v1/reset/nickname":
            case "/v1/reset/device_name":
            case "/v1/checkin/status":
            case "/v1/mission/list":
            case "/v1/mission/complete":
            case "/v1/payment/status":
            case "/v1/user_status":
                Account account = server.signedIn(exchange);
                exchange.json(account == null ? new JSONObject().put("error", AccountServerStandIn.ERROR_CREDENTIAL)
                        : signedIn(exchange, account, new JSONObject().put("error", 0)));
                return true;
            case "/v1/quick/login":
                Account other = server.signedIn(exchange);
                exchange.json(other == null ? new JSONObject().put("error", AccountServerStandIn.ERROR_CREDENTIAL)
                        : signedInReply(other));
                return true;
            case "/v2/account/login":
                Account sso = exchange.get("cma_token") == null ? null : ssoTokens.get(exchange.get("cma_token"));
                exchange.json(sso == null ? new JSONObject().put("error", AccountServerStandIn.ERROR_CREDENTIAL)
                        : new JSONObject().put("error", 0).put("data", signedInReply(sso).put("user", sso.user)));
                return true;
            case "/1/cgi/forget":
                exchange.json(new JSONObject().put("ret", find(exchange.get("address")) != null ? RET_DONE : RET_NO_ACCOUNT));
                return true;
            case "/1/cgi/register":
                exchange.json(new JSONObject().put("ret", registered(exchange.get("name"), exchange.get("password"), null)
                        ? RET_DONE : RET_TAKEN));
                return true;
            case "/1/cgi/cmb_token":
                exchange.json(cmbToken(exchange));
                return true;
            case "/1/cgi/setpwd":
            case "/1/cgi/password":
            case "/1/cgi/sendsms":
            case "/1/cgi/sendvoice":
            case "/1/cgi/bindmobile":
                Account session = exchange.get("sid") == null ? null : sessions.get(exchange.get("sid"));
                if (session == null) {
                    // A 403 makes the app renew its session (cmb_token) and ask again.
                    exchange.send(403, null);
                } else {
                    exchange.json(new JSONObject().put("ret", inSession(exchange, session)));
                }
                return true;
            default:
                return false;
        }
    }

    /** The account signed in as user: its name, or the phone bound to it. */
    private Account find(String user) {
        Account account = server.account(user);
        return account != null || user == null ? account : phones.get(user);
    }

    /** A sign-in by name (or bound phone) and password; an account made without a password has none to sign in with. */
    private JSONObject login(String user, String password) throws Exception {
        Account account = find(user);
        if (account == null) {
            return new JSONObject().put("error", AccountServerStandIn.ERROR_NO_ACCOUNT);
        }
        if (password == null || !password.equals(account.password)) {
            return new JSONObject().put("error", AccountServerStandIn.ERROR_CREDENTIAL);
        }
        return signedInReply(account);
    }

    /** LoginClient.parseLogin reads the reply, and the engine reads it again as the user status. */
    private JSONObject signedInReply(Account account) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("error", 0).put("token", server.issueToken(account)).put("account", account.user).put("email", account.user)
                .put("quota", account.quota()).put("left_size", account.leftSize()).put("nickname", account.nickname)
                .put("email_validated", account.emailValidated).put("secure_key", account.secureKey).put("has_pwd", account.password == null ? "0" : "1")
                .put("is_mobile", account.mobile == null ? "0" : "1").put("mobile", account.mobile);
        long oldQuota = account.takeOldQuota();
        if (oldQuota >= 0) {
            // LoginHandler shows the space tip for a sign-in whose quota changed.
            reply.put("quota_changed", true).put("old_quota", oldQuota);
        }
        return reply.put("user_cloud", new JSONObject().put("quota", account.quota()).put("left_size", account.leftSize()));
    }

    /** /v1/reg: a new account, signed in; a name already taken is error 1 (the app's "already registered"). */
    private JSONObject register(Exchange exchange) throws Exception {
        String user = exchange.get("user");
        String password = exchange.get("pwd");
        if (!registered(user, password, exchange.get("nickname"))) {
            return new JSONObject().put("error", AccountServerStandIn.ERROR_NO_ACCOUNT);
        }
        return login(user, password).put("is_new_user", true);
    }

    private synchronized boolean registered(String user, String password, String nickname) {
        if (user == null || password == null || find(user) != null) {
            return false;
        }
        server.addAccount(user, password, NEW_ACCOUNT_QUOTA).nickname = nickname;
        return true;
    }

    /** The /v1 calls of a signed-in account (user and token checked). */
    private JSONObject signedIn(Exchange exchange, Account account, JSONObject reply) throws Exception {
        switch (exchange.path) {
            case "/v1/payment/status":
                // Billing is a stand-in: no account has an active subscription (error 7).
                return reply.put("error", ERROR_REFUSED);
            case "/v1/user_status":
                reply.put("payment", new JSONObject().put("payed", 0))
                        .put("user_cloud", new JSONObject().put("quota", account.quota()).put("left_size", account.leftSize()));
                return server.recordPart.status(account, reply);
            case "/v1/quota":
                return reply.put("quota", account.quota()).put("left_size", account.leftSize());
            case "/v1/logout":
                server.dropToken(exchange.get("token"));
                return reply;
            case "/v1/validate/email":
                mailed.put(account.user, newCode());
                return reply;
            case "/v1/validate/confirm_email":
                if (!sent(mailed, account.user, exchange.get("code"))) {
                    return reply.put("error", ERROR_REFUSED);
                }
                account.emailValidated = 1;
                return reply;
            case "/v1/validate/check_email":
                return account.emailValidated == 1 ? reply : reply.put("error", ERROR_REFUSED);
            case "/v1/reset/nickname":
                account.nickname = exchange.get("nickname");
                return reply;
            case "/v1/reset/device_name":
                account.deviceName = exchange.get("device_name");
                return reply;
            case "/v1/checkin/status":
                return reply.put("is_first_checkin", account.checkedInToday() ? 1 : 0).put("checkin_day", account.checkinDays);
            case "/v1/mission/list":
                JSONArray data = new JSONArray();
                for (Map.Entry<Integer, Long> mission : missions.entrySet()) {
                    Long time = account.completed.get(mission.getKey());
                    JSONObject item = new JSONObject().put("id", mission.getKey()).put("total_quota", mission.getValue())
                            .put("complete", time == null ? 0 : 1);
                    data.put(time == null ? item : item.put("add_quota", mission.getValue()).put("complete_time", time));
                }
                return reply.put("data", data);
            default:
                // /v1/mission/complete {id, data}: the mission's space is added once.
                int id = (int) exchange.getLong("id", -1);
                Long space = missions.get(id);
                if (space == null || account.completed.putIfAbsent(id, System.currentTimeMillis()) != null) {
                    return reply.put("error", ERROR_REFUSED);
                }
                account.addQuota(space);
                if (exchange.get("data") != null) {
                    account.missionData.put(id, exchange.get("data"));
                }
                return reply.put("id", id).put("add_quota", space).put("quota", account.quota()).put("left_size", account.leftSize());
        }
    }

    /** /1/cgi/cmb_token: the account's /v1 token opens a session (sid) of the sign-in service. */
    private JSONObject cmbToken(Exchange exchange) throws Exception {
        exchange.form.put("token", exchange.get("cmb_token"));
        Account account = server.signedIn(exchange);
        if (account == null) {
            return new JSONObject().put("ret", RET_CONFLICT);
        }
        String sid = newToken();
        String ssoToken = newToken();
        sessions.put(sid, account);
        ssoTokens.put(ssoToken, account);
        return new JSONObject().put("ret", RET_DONE).put("data", new JSONObject().put("sid", sid).put("sso_token", ssoToken));
    }

    /** The sign-in service's calls within a session: passwords, codes to a phone, binding it. */
    private synchronized int inSession(Exchange exchange, Account account) {
        String phone = exchange.get("mobile");
        switch (exchange.path) {
            case "/1/cgi/setpwd":
                // The password to sign in with by the bound phone (address = dial code + number).
                String address = exchange.get("address");
                if (exchange.get("password") == null || address == null) {
                    return RET_MISSING;
                }
                if (!address.equals(account.user) && !address.equals(account.mobile)) {
                    return RET_NO_ACCOUNT;
                }
                account.password = exchange.get("password");
                return RET_DONE;
            case "/1/cgi/password":
                if (account.password == null || !account.password.equals(exchange.get("old_pwd")) || exchange.get("new_pwd") == null) {
                    return RET_WRONG;
                }
                account.password = exchange.get("new_pwd");
                return RET_DONE;
            case "/1/cgi/bindmobile":
                if (!sent(texted, phone, exchange.get("code"))) {
                    return RET_WRONG;
                }
                phones.put(phone, account);
                account.mobile = phone;
                return RET_DONE;
            default:
                // sendsms (mobile = dial code + number) and sendvoice (itc = dial code, mobile = number)
                if (phone == null) {
                    return RET_MISSING;
                }
                phone = (exchange.get("itc") == null ? "" : exchange.get("itc")) + phone;
                if (phones.containsKey(phone) && phones.get(phone) != account) {
                    return RET_CONFLICT;
                }
                texted.put(phone, newCode());
                return RET_DONE;
        }
    }

    /** Whether code is the last one sent to to. */
    private static boolean sent(Map<String, String> codes, String to, String code) {
        return to != null && code != null && code.equals(codes.get(to));
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String newToken() {
        return UUID.randomUUID().toString();
    }
}
