package com.drarivik.kbackup.net.request.body;

import java.io.InputStream;

/**
 * 可重新设置的输入流
 */
public abstract class ResettableInputStream extends InputStream {
}
