/*
 * Image button that carries an answer string, empty by default, which callers set and read
 * directly through the public field.
 */
package com.elvetra.libs.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class ImageButtonAnswer extends androidx.appcompat.widget.AppCompatImageButton
{
	public ImageButtonAnswer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public String answer = "";	
}
