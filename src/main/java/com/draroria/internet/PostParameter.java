/*
 * Name-value pair for HttpClient. A null value causes the pair to be left out of the request.
 */
package com.draroria.internet;

/**
 * 请求参数：名称和值
 */
public class PostParameter {
	public String name;
	public String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
