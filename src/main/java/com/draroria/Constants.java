package com.draroria;

public class Constants {
	// 返利金额的 extra 键
	public static final String BACK_MONEY = "back_money";
}
