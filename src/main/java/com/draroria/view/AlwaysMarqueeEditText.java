/*
 * An EditText that always reports itself as focused, so a marquee ellipsize setting keeps
 * scrolling even while another view holds focus; the constructors only pass through.
 */
package com.draroria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 始终处于焦点状态的 EditText，跑马灯效果一直滚动
 */
public class AlwaysMarqueeEditText extends EditText {

	public AlwaysMarqueeEditText(Context context) {
		super(context);
	}

	public AlwaysMarqueeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
