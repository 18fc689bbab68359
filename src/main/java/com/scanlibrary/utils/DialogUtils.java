/*
 * Builds three full-screen translucent dialogs: an exit confirmation, a camera-or-gallery choice
 * and a rename prompt. All three follow the same steps: inflate a layout, wrap it in a no-title
 * translucent Dialog stretched to fill the window, start a native ad load into the layout's ad
 * container, and wire two buttons. Each button dismisses the dialog first and then calls the
 * optional listener. The dialogs are returned unshown, so the caller must call show().
 */
package com.scanlibrary.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.scanlibrary.FacebookAdsInterstitialAd;
import com.scanlibrary.R;

public class DialogUtils {


	/**
	 * Callbacks for the two-button dialogs: NO fires from the cancel button and OK from the ok
	 * button.
	 */
	public interface DialogPageOnClickListener {
		public void onNOButtonOnClick();

		public void onOKButtonOnClick();

	}

	public static Dialog createExitDialog(Activity context, final DialogPageOnClickListener listener) {
		View layout = LayoutInflater.from(context).inflate(R.layout.docs_scanner_exit_dialog, null);
		final Dialog myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		WindowManager.LayoutParams attrs = myDialog.getWindow().getAttributes();
		attrs.gravity = Gravity.CENTER;
		// Clearing FLAG_DIM_BEHIND leaves the screen behind undimmed. MATCH_PARENT in both
		// directions makes the window cover the screen, and the content is centered inside it.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
		attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
		// A back press closes the dialog without calling either listener method, because no cancel
		// listener is set.
		myDialog.setCancelable(true);
		myDialog.setContentView(layout);

		// The layout must hold native_banner_ad_container as a NativeAdLayout, or this call fails.
		FacebookAdsInterstitialAd.loadNativeAd(context, layout.findViewById(R.id.native_banner_ad_container));

		layout.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is already dismissed when the listener runs. With a null listener the
				// button only closes the dialog.
				myDialog.dismiss();
				if (listener != null) {
					listener.onNOButtonOnClick();
				}

			}
		});
		layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				if (listener != null) {
					listener.onOKButtonOnClick();
				}

			}
		});

		return myDialog;
	}

	/**
	 * Sets up the same way as the exit dialog but accepts any Context. Its cancel button id is
	 * btnCancel, not btnCancle.
	 */
	public static Dialog createCameraGalleryDialog(Context context, final DialogPageOnClickListener listener) {
		View layout = LayoutInflater.from(context).inflate(R.layout.photo_selection_option_dialog, null);
		final Dialog myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		WindowManager.LayoutParams attrs = myDialog.getWindow().getAttributes();
		attrs.gravity = Gravity.CENTER;
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
		attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
		myDialog.setCancelable(true);
		myDialog.setContentView(layout);

		FacebookAdsInterstitialAd.loadNativeAd(context, layout.findViewById(R.id.native_banner_ad_container));

		layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				if (listener != null) {
					listener.onNOButtonOnClick();
				}

			}
		});
		layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				if (listener != null) {
					listener.onOKButtonOnClick();
				}

			}
		});

		return myDialog;

	}

	/**
	 * OK receives the edited name, trimmed.
	 */
	public interface DialogRenameOnClickListener {
		public void onNOButtonOnClick();
		public void onOKButtonOnClick(String newName);
	}

	public static Dialog createRenameDialog(Context context, String oldName, final DialogRenameOnClickListener listener) {
		View layout = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);
		final Dialog myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		WindowManager.LayoutParams attrs = myDialog.getWindow().getAttributes();
		attrs.gravity = Gravity.CENTER;
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
		attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
		myDialog.setCancelable(true);
		myDialog.setContentView(layout);

		FacebookAdsInterstitialAd.loadNativeAd(context, layout.findViewById(R.id.native_banner_ad_container));

		View btnCancel = layout.findViewById(R.id.btnCancel);
		final EditText edtInput = layout.findViewById(R.id.edtInput);
		View btnOk = layout.findViewById(R.id.btnOk);
		// oldName must not be null, since calling equals on it would throw. An empty name leaves
		// the field as the layout defines it.
		if(! oldName.equals("")){
			edtInput.setText(oldName);
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				if (listener != null) {
					listener.onNOButtonOnClick();
				}

			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				if (listener != null) {
					// The text is trimmed, so "  scan 1 " arrives as "scan 1". A blank field
					// arrives as an empty string, which the listener must handle.
					listener.onOKButtonOnClick(edtInput.getText().toString().trim());
				}

			}
		});

		return myDialog;
	}
}
