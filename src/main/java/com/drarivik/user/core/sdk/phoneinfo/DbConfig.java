/*
 * Settings DbManager reads when opening a database. Only context and name have setters, so
 * password and listener stay null, which selects the helper-based open and table-dropping
 * upgrades.
 */
package com.drarivik.user.core.sdk.phoneinfo;

import android.content.Context;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据库配置,创建数据库时需要设定的参数.
 */
public final class DbConfig {

	@Getter @Setter private Context context = null;
	@Getter @Setter private String dbName = "afinal.db";
	@Getter private int version = 2;
	@Getter private boolean debug = true;
	@Getter private String password;

	@Getter private DbUpgradeListener listener;
}
