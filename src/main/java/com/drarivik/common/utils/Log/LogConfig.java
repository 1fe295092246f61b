/*
 * Supplies the Context and folder names that the logging classes read during setup.
 */
package com.drarivik.common.utils.Log;

import android.content.Context;

public interface LogConfig {

	Context getContext();

	String getInternalLogDir();

	String getExternalLogDir();

	String getLogDir();
}
