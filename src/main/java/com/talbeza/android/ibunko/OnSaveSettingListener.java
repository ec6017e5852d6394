/*
 * Callbacks a color editor calls on OK: onSaveAsDefault or onSave, chosen by the preset's name.
 */
package com.talbeza.android.ibunko;

/**
 * <p>設定の保存時に呼び出される処理のリスナーインターフェース</p>
 */
interface OnSaveSettingListener
{
	void onSaveAsDefault();
	void onSave();
}
