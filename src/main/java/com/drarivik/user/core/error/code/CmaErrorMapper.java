package com.drarivik.user.core.error.code;

/**
 * cma 接口返回的 ret 错误码转换为本地错误码（同 LoginClient.resetPasswordByAddress 的规则）：
 * 12008/12018 账户不存在为 base-1，65532 为 base-2，12000~12003 参数错误为 base-4，
 * 12009 为 base-5，12004 验证码或旧密码错误为 base-7（-33007、-20007 各有提示），其他为 base-3
 */
public final class CmaErrorMapper {

	/** 获取/更新 cma_token 的错误码 */
	public static int mapCmaError(int ret) {
		return map(ret, -29000);
	}

	/** 设置/修改密码的错误码 */
	public static int mapPasswordError(int ret) {
		return map(ret, -20000);
	}

	/** 短信、语音验证码及绑定手机的错误码 */
	public static int mapError(int ret) {
		return map(ret, -33000);
	}

	private static int map(int ret, int base) {
		if (ret == 12018 || ret == 12008) {
			return base - 1;
		}
		if (ret == 65532) {
			return base - 2;
		}
		if (ret == 12000 || ret == 12001 || ret == 12002 || ret == 12003) {
			return base - 4;
		}
		if (ret == 12009) {
			return base - 5;
		}
		if (ret == 12004) {
			return base - 7;
		}
		return base - 3;
	}
}
