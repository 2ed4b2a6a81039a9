/*
 * Comment list reply model. Each entry carries the star rating, phone, creation time and text as
 * strings, and ok() requires status "1".
 */
package com.draroria.bean;

import java.util.List;

/** 评论列表 */
public class CommentBean {
	public String status;
	public String msg;
	public List<Data> data;

	public boolean ok() {
		return "1".equals(status);
	}

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		public String star;
		public String tel;
		public String create_time;
		public String content;
	}
}
