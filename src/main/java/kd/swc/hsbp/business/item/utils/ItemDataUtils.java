/*
 * Maps numeric ids to a RoundingMode and to a decimal scale through fixed if-else chains, with no
 * state.
 */
package kd.swc.hsbp.business.item.utils;

import java.math.RoundingMode;

public class ItemDataUtils {

	//获取舍入规则
	public static RoundingMode getRoundingMode(long dataRoundId) {
		//四舍五入
		if (dataRoundId == 1010) {
			return RoundingMode.HALF_UP;
			//直接舍去
		} else if (dataRoundId == 1020) {
			return RoundingMode.DOWN;
			//直接进入
		} else if (dataRoundId == 1030) {
			return RoundingMode.UP;
		}
		// Any id other than 1010, 1020 or 1030 falls back to HALF_UP, the same as 1010.
		return RoundingMode.HALF_UP;
	}

	// 获取精度
	public static int getScal(long dataPrecisionId) {
		if (dataPrecisionId == 1010) {
			return 0;
		} else if (dataPrecisionId == 1020) {
			return 1;
		} else if (dataPrecisionId == 1030) {
			return 2;
		} else if (dataPrecisionId == 1040) {
			return 3;
		} else if (dataPrecisionId == 1050) {
			return 4;
		} else if (dataPrecisionId == 1060) {
			return 5;
		} else if (dataPrecisionId == 1070) {
			return 6;
		} else if (dataPrecisionId == 1080) {
			return 7;
		} else if (dataPrecisionId == 1090) {
			return 8;
		} else if (dataPrecisionId == 1100) {
			return 9;
		}
		// Ids 1010 to 1100, in steps of 10, give scales 0 to 9, and any other id gives 10.
		return 10;
	}
}
