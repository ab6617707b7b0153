package com.lanrefen.airshare.activity.whatnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.tools.SavePreferencesData;

/**
 * The guide: swiping pages with a dot row that follows them, and the start button that marks the
 * guide as seen and opens the categories screen.
 */
public class WhatsNewActivity extends Activity implements OnViewChangeListener {
	private ViewGroup dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnewcn_layout);
		dots = (ViewGroup) findViewById(R.id.llayout);
		((MyScrollLayout) findViewById(R.id.ScrollLayout)).setOnViewChangeListener(this);
		OnViewChange(0);
		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SavePreferencesData(WhatsNewActivity.this).saveBooleanData("isShowCategories", true);
				// back to a categories screen already open, when the guide came from its help tile
				startActivity(new Intent(WhatsNewActivity.this, DlnaActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finish();
			}
		});
	}

	@Override
	public void OnViewChange(int view) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setSelected(i == view);
		}
	}
}
