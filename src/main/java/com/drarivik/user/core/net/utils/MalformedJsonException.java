package com.drarivik.user.core.net.utils;

import java.io.IOException;

/**
 * Parsing Exception
 */
public final class MalformedJsonException extends IOException {

}
