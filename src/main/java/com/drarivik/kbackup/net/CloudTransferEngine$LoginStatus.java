package com.drarivik.kbackup.net;

// 登录状态
public enum CloudTransferEngine$LoginStatus {
	// 未知
	enum_status_unknown,

	// 从未登录
	enum_status_nerver_login,

	// 令牌过期
	enum_status_token_expired,

	// 令牌有效
	enum_status_token_valid,

	// 数据过期
	enum_status_data_expired,

	// 数据有效
	enum_status_data_valid
}
