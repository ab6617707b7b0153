/*
 * Routes clicks by view id to the owning DlnaActivity. A category tile opens the contents list
 * with a category chosen by the server's version, then sets the title. The other buttons call the
 * matching activity method. The sync button does different things depending on the list type the
 * activity reports.
 */
package com.lanrefen.airshare.listener;

import android.content.Intent;
import android.view.View;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.utils.Util;
import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.activity.SelectFileActivity;
import com.lanrefen.airshare.activity.whatnews.WhatsNewActivity;
import com.lanrefen.airshare.base.Constants;
import com.lanrefen.airshare.custom.adapter.ImageGridAdapter;

/**
 * Clicks on the category tiles, the back and sync buttons of the contents list, and select file.
 */
public class MyOnClickListener implements View.OnClickListener {
	private DlnaActivity activity;

	public MyOnClickListener(DlnaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music:
			activity.showDlnaContentsListview(category(Constants.MUSIC_CATEGORY, Constants.MUSIC_CATEGORY1));
			activity.setTitleText(R.string.music);
			break;
		case R.id.video:
			activity.showDlnaContentsListview(category(Constants.VIDEO_CATEGORY, Constants.VIDEO_CATEGORY1));
			activity.setTitleText(R.string.video);
			break;
		case R.id.image:
			activity.showDlnaContentsListview(category(Constants.THUMBNAIL_CATEGORY, Constants.IMAGE_CATEGORY1));
			activity.setTitleText(R.string.image);
			break;
		case R.id.text:
			activity.showDlnaContentsListview(category(Constants.TEXT_CATEGORY, Constants.TEXT_CATEGORY1));
			activity.setTitleText(R.string.text);
			break;
		case R.id.folder:
			activity.showFtpContentsListview();
			break;
		case R.id.download:
			activity.showLocalContentsListview();
			break;
		case R.id.backup:
			activity.showDataUpload();
			break;
		case R.id.help:
			// The guide's start button returns to this activity with CLEAR_TOP and SINGLE_TOP.
			activity.startActivity(new Intent(activity, WhatsNewActivity.class));
			break;
		case R.id.back_up:
			activity.toUp();
			break;
		case R.id.select_file:
			activity.startActivity(new Intent(activity, SelectFileActivity.class));
			break;
		case R.id.sync:
			sync();
			break;
		}
	}

	/**
	 * A router that reports an empty version serves the unpaged pages.
	 */
	private String category(String paged, String unpaged) {
		// With an empty version, music gives MUSIC_CATEGORY1. Any other version, null included,
		// gives MUSIC_CATEGORY, since "".equals(null) is false.
		return "".equals(Util.info.getVersion()) ? unpaged : paged;
	}

	/**
	 * What the button does depends on the list shown: delete the ticked FTP files, sync the
	 * downloads, select and download photos in the grid, or refresh an unpaged list.
	 */
	private void sync() {
		// List type 1 is the FTP folder and 2 the downloads. Any other value takes the default
		// branch.
		switch (activity.getContentsListType()) {
		case 1:
			activity.batchDelete();
			break;
		case 2:
			activity.syncFile();
			break;
		default:
			// Every category but the photo grid just reloads.
			if (!Constants.THUMBNAIL_CATEGORY.equals(activity.getCategoryItem())) {
				activity.refresh();
			} else if (!activity.isCanDown()) {
				activity.setCanDown(true);
				activity.sync.setText(R.string.download);
			} else {
				ImageGridAdapter adapter = activity.getImageGridAdapter();
				for (DlnaItem item : adapter.getDownlist()) {
					// One task per ticked photo. The false flag and -1 send each one to the
					// download folder with no size limit.
					new AsynLoadContent(activity, false, -1).execute(item);
				}
				// Resets in this order: mode off, ticks cleared, grid redrawn, label back to edit.
				activity.setCanDown(false);
				adapter.clearDownList();
				adapter.notifyDataSetChanged();
				activity.sync.setText(R.string.edit);
			}
			break;
		}
	}
}
