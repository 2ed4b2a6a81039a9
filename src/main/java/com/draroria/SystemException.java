/*
 * Checked exception that carries an I/O or JSON failure as its cause.
 */
package com.draroria;

/**
 * 网络请求或数据解析出错时抛出
 */
public class SystemException extends Exception {
	private static final long serialVersionUID = 1L;

	public SystemException(Throwable cause) {
		super(cause);
	}
}
