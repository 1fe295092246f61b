/*
 * Turns an error code for a given account request type into a localized message string. The
 * private constructor of a lazily created singleton builds one map per request type, from code to
 * string resource id. getErrorMessage picks the map by requestType, looks up the code and resolves
 * the resource through the application context, falling back to the unknown-error text. The two
 * shared strings are resolved during class initialization, so KBackupApplication.mContext must be
 * usable when the class first loads.
 */
package com.drarivik.kbackup.define;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;

import java.util.HashMap;
import java.util.Map;

public final class UserErrorMessages extends junit.framework.Assert {
    private static UserErrorMessages instance = null;
    /**
     * Each map serves one request type; its failure codes fall in their own band, such as -10xxx
     * for login and -22xxx for verification.
     */
    private Map<Integer, Integer> loginErrors = null;
    private Map<Integer, Integer> registerErrors = null;
    private Map<Integer, Integer> authErrors = null;
    private Map<Integer, Integer> resetPasswordErrors = null;
    private Map<Integer, Integer> tokenErrors = null;
    private Map<Integer, Integer> changePasswordErrors = null;
    private Map<Integer, Integer> bindAccountErrors = null;
    private Map<Integer, Integer> verificationErrors = null;
    private Map<Integer, Integer> accountErrors = null;

    /**
     * Created on the first call, with no locking.
     */
    public static UserErrorMessages getInstance() {
        if (instance == null) {
            instance = new UserErrorMessages();
        }
        return instance;
    }

    private UserErrorMessages() {
        loginErrors = new HashMap<Integer, Integer>();
        loginErrors.put(-10001, R.string.user_error_account_not_exist);
        loginErrors.put(-10002, R.string.user_error_no_connection);
        loginErrors.put(-10003, R.string.user_error_no_connection);
        loginErrors.put(-10004, R.string.user_error_no_connection);
        loginErrors.put(-10005, R.string.user_error_password_incorrect);

        registerErrors = new HashMap<Integer, Integer>();
        registerErrors.put(-12001, R.string.user_error_email_already_registered);
        registerErrors.put(-12002, R.string.user_error_no_connection);
        registerErrors.put(-12003, R.string.user_error_no_connection);
        registerErrors.put(-12004, R.string.user_error_no_connection);
        // Code 5 is not a failure code, yet it is mapped, so this non-negative result also gets a
        // specific message.
        registerErrors.put(5, R.string.user_error_register_success_log_in_failed);
        
        authErrors = new HashMap<Integer, Integer>();
        authErrors.put(-11001, R.string.user_error_authorization_failed);
        authErrors.put(-11002, R.string.user_error_no_connection);
        authErrors.put(-11003, R.string.user_error_no_connection);
        authErrors.put(-11004, R.string.user_error_no_connection);
        authErrors.put(-11011, R.string.user_error_third_part_log_in_canceled);
        authErrors.put(-11012, R.string.user_error_no_connection);
        authErrors.put(-11013, R.string.user_error_no_connection);

        resetPasswordErrors = new HashMap<Integer, Integer>();
        // Code 0 is mapped too, so a successful reset returns a message rather than the unknown
        // text.
        resetPasswordErrors.put(0, R.string.user_error_found_password_success);
        resetPasswordErrors.put(-15001, R.string.user_error_account_not_exist);
        resetPasswordErrors.put(-15002, R.string.user_error_no_connection);
        resetPasswordErrors.put(-15003, R.string.user_error_no_connection);
        resetPasswordErrors.put(-15004, R.string.user_error_no_connection);
        resetPasswordErrors.put(-15005, R.string.user_error_no_connection);
        
        tokenErrors = new HashMap<Integer, Integer>();
        tokenErrors.put(-19001, R.string.user_error_account_not_exist);
        tokenErrors.put(-19002, R.string.user_error_no_connection);
        tokenErrors.put(-19003, R.string.user_error_no_connection);
        tokenErrors.put(-19004, R.string.user_error_no_connection);
        tokenErrors.put(-19005, R.string.user_error_token_error);
        tokenErrors.put(-19006, R.string.user_error_token_error);
        
        changePasswordErrors = new HashMap<Integer, Integer>();
        changePasswordErrors.put(-20001, R.string.user_error_account_not_exist);
        changePasswordErrors.put(-20002, R.string.user_error_no_connection);
        changePasswordErrors.put(-20003, R.string.user_error_no_connection);
        changePasswordErrors.put(-20004, R.string.user_error_no_connection);
        changePasswordErrors.put(-20005, R.string.user_error_token_error);
        changePasswordErrors.put(-20006, R.string.user_error_token_error);
        changePasswordErrors.put(-20007, R.string.user_error_old_password_wrong);
        changePasswordErrors.put(-20008, R.string.user_error_new_password_differs);
        
        bindAccountErrors = new HashMap<Integer, Integer>();
        bindAccountErrors.put(-21001, R.string.user_error_account_not_exist);
        bindAccountErrors.put(-21002, R.string.user_error_no_connection);
        bindAccountErrors.put(-21003, R.string.user_error_no_connection);
        bindAccountErrors.put(-21004, R.string.user_error_no_connection);
        bindAccountErrors.put(-21005, R.string.user_error_token_error);
        bindAccountErrors.put(-21006, R.string.user_error_token_error);
        bindAccountErrors.put(-21007, R.string.user_error_no_connection);
        
        verificationErrors = new HashMap<Integer, Integer>();
        verificationErrors.put(-22001, R.string.user_error_account_not_exist);
        verificationErrors.put(-22002, R.string.user_error_no_connection);
        verificationErrors.put(-22003, R.string.user_error_no_connection);
        verificationErrors.put(-22004, R.string.user_error_no_connection);
        verificationErrors.put(-22005, R.string.user_error_token_error);
        verificationErrors.put(-22006, R.string.user_error_token_error);
        verificationErrors.put(-22007, R.string.user_error_verification_code_wrong);
        verificationErrors.put(-22009, R.string.user_error_verification_code_expired);
        verificationErrors.put(-22010, R.string.user_error_verification_code_wrong);
        
        accountErrors = new HashMap<Integer, Integer>();
        accountErrors.put(-29001, R.string.user_error_account_not_exist);
        accountErrors.put(-29002, R.string.user_error_no_connection);
        accountErrors.put(-29003, R.string.user_error_no_connection);
        accountErrors.put(-29004, R.string.user_error_no_connection);
        accountErrors.put(-29005, R.string.user_error_token_error);
    }

    /**
     * requestType selects the map: 0 login, 1 register, 4 auth, 6 reset password, 7 token, 8
     * change password, 9 bind, 10 verification, 11 account. Other types leave the id null.
     * Example: (10, -22009) gives the expired-code resource, while (10, -22008) is absent and
     * returns unknownErrorMessage.
     */
    public final String getErrorMessage(int requestType, int errCode) {
        // Codes -1..-8 are connection failures for every request type
        switch (errCode) {
        case -1:
        case -2:
        case -3:
        case -4:
        case -5:
        case -6:
        case -7:
        case -8:
            return noConnectionMessage;
        }

        Integer ErrMsgId = null;
        // Any exception during lookup is treated like a missing code and ends in the unknown
        // message.
        try {
            switch (requestType) {
                case 0:
                    ErrMsgId = loginErrors.get(errCode);
                    break;
                case 1:
                    ErrMsgId = registerErrors.get(errCode);
                    break;
                case 6:
                    ErrMsgId = resetPasswordErrors.get(errCode);
                    break;
                case 4:
                    ErrMsgId = authErrors.get(errCode);
                    break;
                case 7:
                    ErrMsgId = tokenErrors.get(errCode);
                    break;
                case 8:
                    ErrMsgId = changePasswordErrors.get(errCode);
                    break;
                case 9:
                    ErrMsgId = bindAccountErrors.get(errCode);
                    break;
                case 10:
                    ErrMsgId = verificationErrors.get(errCode);
                    break;
                case 11:
                    ErrMsgId = accountErrors.get(errCode);
                    break;
            }
        } catch (Exception ex) {
            ErrMsgId = null;
        }
        if (ErrMsgId != null) {
            String ret = KBackupApplication.mContext.getString(ErrMsgId);
            // An empty resource string is treated as missing, so the caller never gets blank text.
            if (ret != null && !ret.isEmpty()) {
                return ret;
            }
        }
        return unknownErrorMessage;
    }

    public static String getUnknownMessage() {
        return unknownErrorMessage;
    }

    /**
     * These keep the text resolved at class initialization; later resource changes do not update
     * them.
     */
    public static final String unknownErrorMessage = KBackupApplication.mContext
            .getString(R.string.user_error_unknow);
    public static final String noConnectionMessage = KBackupApplication.mContext
            .getString(R.string.user_error_no_connection);
}
