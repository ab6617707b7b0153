package com.lanrefen.airmboiutils.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lanrefen.airmboiutils.R;

/**
 * The waiting dialog shown while the server is searched for or a list refreshes.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting);
	}
}
