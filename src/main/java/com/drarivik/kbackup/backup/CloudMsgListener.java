/*
 * Single-method callback taking one CloudMsgInfo; CloudIconListener implements it.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.model.CloudMsgInfo;

interface CloudMsgListener {

	public void onMessage(CloudMsgInfo info);

}
