/*
 * Dialog for editing a named color preset: radio buttons pick whether the three seek bars act on
 * the text or the background color, each bar writes its channel into colorInfo and repaints the
 * preview through ConvertColorTbl, and OK stores the typed name and reports back through
 * OnSaveSettingListener. State is shared through package-visible fields that the static seek bar
 * listener classes read through their dialog reference.
 */
package com.talbeza.android.ibunko;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.publis_for_android_tongli.R;

/**
 * <p>文字色/背景色編集ダイアログ</p>
 */
public class ReaderFontColorDlg extends Dialog
	implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	private Resources resources;
	private Context   dialogContext;

	private EditText nameEdit;
	private Button okButton;
	private Button cancelButton;
	/**
	 * The preset edited in place; seek bar moves change it at once, and Cancel only dismisses.
	 */
	BookColorInfo colorInfo;
	/**
	 * Its name decides which save callback OK calls.
	 */
	private BookColorInfo presetColor;

	private OnSaveSettingListener saveListener;


	/**
	 * Target of the seek bars: true for textColor, false for backgroundColor.
	 */
	boolean useColorB;	// 文字色使用時にtrue
	SeekBar redSeekBar;
	SeekBar greenSeekBar;
	SeekBar blueSeekBar;
	// プレビュー用文字列
	TextView preview;
	TextView redLabel;
	TextView greenLabel;
	TextView blueLabel;

	@Override
	public void onClick(View v) {
		// Cancel closes without calling the save listener.
		if (v == cancelButton){
			dismiss();
		}
		if (v == okButton) {
			// 色設定名が空欄の場合は、ダイアログを表示して「設定名が空欄」を表すエラーを通知する。
			if(nameEdit.getText().toString().length() != 0) {
				colorInfo.name = nameEdit.getText().toString();
				// コールバック関数使用
				if (presetColor.isCustomNamed(resources.getString(R.string.convert_table_preset))) {
					saveListener.onSaveAsDefault();
				}else {
					saveListener.onSave();
				}
				dismiss();
			}else {
				String error_str = resources.getString(R.string.error_msg_table_name_empty);
				// 設定名が空欄
				new AlertDialog.Builder(dialogContext)
					.setTitle("Error")
					.setMessage(error_str)
					.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						// The error alert's button only closes the alert.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
			}
		}
	}
	protected ReaderFontColorDlg(){
		super((Context)null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the color radio group is handled; switching loads the chosen color's channels into
		// the bars.
		if(group.getId() == R.id.radioColorGroup) {
			switch(checkedId) {
			case R.id.radioTextColor:
				// useColorB is set before setProgress, so any progress callbacks fired by these
				// calls write the same values back to the color just chosen, not the other one.
				useColorB = true;
				// シークバーに色設定をセット(文字色)
				redSeekBar.setProgress(colorInfo.textColor.red);
				greenSeekBar.setProgress(colorInfo.textColor.green);
				blueSeekBar.setProgress(colorInfo.textColor.blue);
				Log.trace();
				break;
			case R.id.radioBackgroundColor:
				// Same ordering as the text branch, here for the background color.
				useColorB = false;
				// シークバーに色設定をセット(背景色)
				redSeekBar.setProgress(colorInfo.backgroundColor.red);
				greenSeekBar.setProgress(colorInfo.backgroundColor.green);
				blueSeekBar.setProgress(colorInfo.backgroundColor.blue);
				Log.trace();
				break;
			}
		}
	}
	/**
	 * Its dialog field must be set before the bar reports changes; each change updates the label,
	 * writes red into whichever color useColorB picks, then repaints the preview with both colors.
	 */
	static class RedSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		ReaderFontColorDlg dialog;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			dialog.redLabel.setText("R " + progress + "%");
			if(true == dialog.useColorB) {
				dialog.colorInfo.textColor.red = progress;
				ConvertColorTbl.applyColors(dialog.preview, dialog.colorInfo.textColor, dialog.colorInfo.backgroundColor);
			}else {
				dialog.colorInfo.backgroundColor.red = progress;
				ConvertColorTbl.applyColors(dialog.preview, dialog.colorInfo.textColor, dialog.colorInfo.backgroundColor);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	/**
	 * Same as RedSeekListener, for the green channel and label.
	 */
	static class GreenSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		ReaderFontColorDlg dialog;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			dialog.greenLabel.setText("G " + progress + "%");
			if(true == dialog.useColorB) {
				dialog.colorInfo.textColor.green = progress;
				ConvertColorTbl.applyColors(dialog.preview, dialog.colorInfo.textColor, dialog.colorInfo.backgroundColor);
			}else {
				dialog.colorInfo.backgroundColor.green = progress;
				ConvertColorTbl.applyColors(dialog.preview, dialog.colorInfo.textColor, dialog.colorInfo.backgroundColor);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	/**
	 * Same as RedSeekListener, for the blue channel and label.
	 */
	static class BlueSeekListener implements SeekBar.OnSeekBarChangeListener
	{
		ReaderFontColorDlg dialog;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			dialog.blueLabel.setText("B " + progress + "%");
			if(true == dialog.useColorB) {
				dialog.colorInfo.textColor.blue = progress;
				ConvertColorTbl.applyColors(dialog.preview, dialog.colorInfo.textColor, dialog.colorInfo.backgroundColor);
			}else {
				dialog.colorInfo.backgroundColor.blue = progress;
				ConvertColorTbl.applyColors(dialog.preview, dialog.colorInfo.textColor, dialog.colorInfo.backgroundColor);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

}
