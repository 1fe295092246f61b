/*
 * Translates a network error code into an error-reporting code through one static function with no
 * state. A range check runs first and sends -24999..-24000 to -200112. Otherwise a switch maps
 * single codes, mostly by pattern: positive codes 2..24 become -300100 minus the code, and 2xx–5xx
 * status-like codes become -400000 minus the code. Small negative codes map to -2001xx values that
 * follow no simple formula. Zero passes through, and unlisted codes yield -1 after being logged.
 */
package com.drarivik.kbackup.util;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;

/**
 * 错误码转换辅助类：将网络错误码转换为错误上报的新错误码
 */

public final class ErrorCodeMapper {

    /**
     * result starts at -300101, and only -29001 and 1 leave it unchanged. For example, 404 gives
     * -400404, 2 gives -300102, -24500 gives -200112 through the range check, and 418 gives -1.
     */
    public static int convertNetworkErrorCode(int networkErrorCode) {
        int result = -300101;
        // -24999 ~ -24000 与 -19 一样转换为 -200112
        if (networkErrorCode <= -24000 && networkErrorCode > -25000) {
            result = -200112;
        } else {
            switch (networkErrorCode) {
            // The -29002..-29005 codes share results with positive 2..5 (-29003 and 3 both give
            // -300103), just as -29001 and 1 share the default.
            case -29005:
                result = -300105;
                break;
            case -29004:
                result = -300104;
                break;
            case -29003:
                result = -300103;
                break;
            case -29002:
                result = -300102;
                break;
            case -29001:
            case 1:
                // 保持默认值 -300101
                break;
            // Negative codes are not mapped in numeric order: -2 gives -200104 but -3 gives
            // -200101, -9 and -10 give -200117 and -200118, and -15 is the only code that gives a
            // -100xxx value (-100108).
            case -24:
                result = -200116;
                break;
            case -23:
                result = -200115;
                break;
            case -21:
                result = -200114;
                break;
            case -20:
                result = -200113;
                break;
            case -19:
                result = -200112;
                break;
            case -17:
                result = -200111;
                break;
            case -15:
                result = -100108;
                break;
            case -14:
                result = -200110;
                break;
            case -13:
                result = -200109;
                break;
            case -12:
                result = -200108;
                break;
            case -10:
                result = -200118;
                break;
            case -9:
                result = -200117;
                break;
            case -8:
                result = -200107;
                break;
            case -7:
                result = -200106;
                break;
            case -6:
                result = -200105;
                break;
            case -5:
                result = -200103;
                break;
            case -4:
                result = -200102;
                break;
            case -3:
                result = -200101;
                break;
            case -2:
                result = -200104;
                break;
            // Zero is the only input that returns 0, so success stays distinguishable from every
            // failure.
            case 0:
                result = 0;
                break;
            case 2:
                result = -300102;
                break;
            case 3:
                result = -300103;
                break;
            case 4:
                result = -300104;
                break;
            case 5:
                result = -300105;
                break;
            case 6:
                result = -300106;
                break;
            case 18:
                result = -300118;
                break;
            case 19:
                result = -300119;
                break;
            case 20:
                result = -300120;
                break;
            case 21:
                result = -300121;
                break;
            case 22:
                result = -300122;
                break;
            case 23:
                result = -300123;
                break;
            case 24:
                result = -300124;
                break;
            // Here each code c maps to -(400000 + c), e.g. 503 gives -400503; codes with no case,
            // such as 418, 421 and 506, reach the default.
            case 200:
                result = -400200;
                break;
            case 201:
                result = -400201;
                break;
            case 202:
                result = -400202;
                break;
            case 203:
                result = -400203;
                break;
            case 204:
                result = -400204;
                break;
            case 301:
                result = -400301;
                break;
            case 302:
                result = -400302;
                break;
            case 303:
                result = -400303;
                break;
            case 304:
                result = -400304;
                break;
            case 305:
                result = -400305;
                break;
            case 400:
                result = -400400;
                break;
            case 401:
                result = -400401;
                break;
            case 402:
                result = -400402;
                break;
            case 403:
                result = -400403;
                break;
            case 404:
                result = -400404;
                break;
            case 405:
                result = -400405;
                break;
            case 406:
                result = -400406;
                break;
            case 407:
                result = -400407;
                break;
            case 408:
                result = -400408;
                break;
            case 409:
                result = -400409;
                break;
            case 410:
                result = -400410;
                break;
            case 411:
                result = -400411;
                break;
            case 412:
                result = -400412;
                break;
            case 413:
                result = -400413;
                break;
            case 414:
                result = -400414;
                break;
            case 415:
                result = -400415;
                break;
            case 416:
                result = -400416;
                break;
            case 417:
                result = -400417;
                break;
            case 419:
                result = -400419;
                break;
            case 420:
                result = -400420;
                break;
            case 422:
                result = -400422;
                break;
            case 423:
                result = -400423;
                break;
            case 424:
                result = -400424;
                break;
            case 500:
                result = -400500;
                break;
            case 501:
                result = -400501;
                break;
            case 502:
                result = -400502;
                break;
            case 503:
                result = -400503;
                break;
            case 504:
                result = -400504;
                break;
            case 505:
                result = -400505;
                break;
            case 507:
                result = -400507;
                break;
            // -1 differs from the -300101 starting value, so an unrecognised input can be told
            // apart from -29001 and 1; the raw input is logged for diagnosis.
            default:
                result = -1;
                KLog.info(KLogFeature.openapi, "convertNetworkErrorCode return normal result, netCode="
                        + networkErrorCode);
                break;
            }
        }
        return result;
    }
}
