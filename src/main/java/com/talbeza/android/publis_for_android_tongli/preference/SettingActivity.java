/*
 * Settings screen built from an XML resource: onCreate parses it into a tree of screens, entries
 * and processes, then shows the top screen. Each opened page is pushed onto viewStack and swapped
 * into contentFrame, so only the top of the stack is attached. The back key pops a page, but first
 * lets a purchase history view with detail views close its top view. onDestroy releases the whole
 * tree, which removes its observers.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$MainActivityInterface;
import com.talbeza.android.publis_for_android_tongli.main.MainActivity$OnStartUpNotifyInterface;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 設定画面のActivity
 *
 */
public class SettingActivity extends CustomActivity implements MainActivity$MainActivityInterface {
	
	/**
	 * Viewの追加用
	 * 
	 */
	private FrameLayout contentFrame = null;
	
	/**
	 * トップ階層のプリファレンス
	 * 
	 */
	private SettingActivity$PublisPreferenceScreen topPreference = null;

	/**
	 * ウィンドウ操作用
	 * 
	 */
	private final WindowManager.LayoutParams layoutParams	= null;
	private final WindowManager windowManager				= null;
	
	/**
	 * 表示の階層を管理するスタック
	 * 
	 */
	ArrayList viewStack = null;
	
	/**
	 * 表示の階層を一つ戻せるかどうかを返却します。
	 * 
	 * @return
	 */
	@Override
	public final boolean popBackStack() {
		// True when at least one page lies under the visible one, which is when the back key pops
		// a page instead of being passed on.
		return viewStack.size() >= 2;
	}
	
	/**
	 * 設定XMLをパースします。
	 * 
	 * @return
	 */
	private SettingActivity$PublisPreferenceScreen parsePreferenceXml() {
		
		XmlResourceParser parser = getResources().getXml(2131034115);
		// Stack of open PreferenceScreen tags; topScreen is its top, or the root once the root has
		// closed.
		ArrayList preferenceScreens = new ArrayList();
		SettingActivity$PublisPreferenceScreen topScreen = null;
		
		try {
			
			while (true) {
				
				// getName is null for events without a name, such as END_DOCUMENT and text, so
				// tagName is only used inside the tag branches.
				int eventType = parser.next();
				String tagName = parser.getName();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					return topScreen;
				} else if (eventType == XmlPullParser.START_TAG) {
					AttributeSet attrs = Xml.asAttributeSet(parser);
					attrs.getAttributeCount();
					
					SettingActivity$PublisPreference pref = null;
					// Tags map by prefix: PreferenceScreen, Preference, PreferenceCategory,
					// CheckBoxPreference and PurchaseHistoryScreen are known. Any other tag,
					// including a process tag outside a Preference, throws IOException, which is
					// logged and ends parsing with the tree built so far.
					String preferenceType = "Publis" + parser.getName();
					
					if (preferenceType.equals("PublisPreferenceScreen")) {
						
						pref = new SettingActivity$PublisPreferenceScreen(SettingActivity.this, SettingActivity.this, attrs);
						
					} else if (preferenceType.equals("PublisPreference")) {
						
						pref = new SettingActivity$PublisPreference(SettingActivity.this, SettingActivity.this, attrs);
						// 子要素処理
						parseProcesses(parser, pref);
						
					} else if (preferenceType.equals("PublisPreferenceCategory")) {
						
						pref = new SettingActivity$PublisPreferenceCategory(SettingActivity.this, SettingActivity.this, attrs);
						
					} else if (preferenceType.equals("PublisCheckBoxPreference")) {
						
						pref = new SettingActivity$PublisPreferenceCheckBox(SettingActivity.this, SettingActivity.this, attrs);
						
					} else if (preferenceType.equals("PublisPurchaseHistoryScreen")) {
						
						pref = new SettingActivity$PublisPurchaseHistoryScreen(SettingActivity.this, SettingActivity.this, attrs);
						
					}
					
					if (pref == null)
						throw new IOException("Can't create" + preferenceType);
					
					// Example: for screen A holding entry x and screen B holding y, A is pushed, x
					// joins A, B joins A and becomes topScreen, y joins B, and closing B pops back
					// to A.
					if (tagName.equals("PreferenceScreen")) {
						
						preferenceScreens.add((SettingActivity$PublisPreferenceScreen) pref);
						
						if (topScreen != null)
							topScreen.addPreference(pref);
						
						topScreen = (SettingActivity$PublisPreferenceScreen) pref;
						
					} else {
						
						if (topScreen != null)
							topScreen.addPreference(pref);
						
					}
				
				} else if (eventType == XmlPullParser.END_TAG) {
					// Popping the last entry leaves topScreen unchanged, so the root survives to
					// be returned at END_DOCUMENT.
					if (tagName.equals("PreferenceScreen")) {
						preferenceScreens.remove(preferenceScreens.size() - 1);
						int len = preferenceScreens.size();
						if (len > 0)
							topScreen = (SettingActivity$PublisPreferenceScreen) preferenceScreens.get(len-1);
					}
				}
			}
		} catch (XmlPullParserException e) {
			Log.w("PUBLIS", "XmlPullParserException :" + e.getMessage());
		} catch (IOException e) {
			Log.w("PUBLIS", "IOException :" + e.getMessage());
		}
		
		// Reached only after a parse error, returning whichever screen was current at that point,
		// which may be a nested screen rather than the root.
		return topScreen;
	}
	
	/**
	 * "data"属性の値を読み取ります。
	 * 
	 * @param context コンテキスト
	 * @param attrs AttributeSet
	 * @return "data"属性の値
	 */
	static String readDataAttribute(Context context, AttributeSet attrs) {
		
		// Only android:data is requested, so index 0 is that attribute; the result stays null when
		// it is absent.
		TypedArray array = context.obtainStyledAttributes(attrs,
			new int [] {
				android.R.attr.data,
			});
		String dataValue = null;
		for (int i = 0, count = array.getIndexCount(); i < count; i++) {
			int attr = array.getIndex(i);
			switch(attr) {
			case 0:
				dataValue = array.getString(attr);
				break;
			default:
				break;
			}
		}
		return dataValue;
	}
	
	/**
	 * Processをパースします。
	 * 
	 * @param parser パーサ
	 * @param pref 対応するプリファレンス
	 */
	private void parseProcesses(XmlResourceParser parser, SettingActivity$PublisPreference pref) {
		try {
			// Precondition: the parser sits on the preference's START_TAG. The loop reads up to
			// the END_TAG with that tag's name, so the main loop resumes after the whole element.
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String startTag = parser.getName();
				while (true) {
					
					int eventType = parser.next();
					String name = parser.getName();
					if (eventType == XmlPullParser.START_TAG) {
						
						if (name.equals("process")) {
							AttributeSet attrs = Xml.asAttributeSet(parser);
							TypedArray array = obtainStyledAttributes(attrs,
								new int [] {
									android.R.attr.process
								}
							);
							String attrProcess = array.getString(0);
							
							// This exception is caught neither here nor in parsePreferenceXml, so
							// a process tag without the attribute makes onCreate fail.
							if (attrProcess == null) // no process found
								throw new Resources.NotFoundException(
									"\"process\"" + "tag must have \"process\" attribute");
							
							SettingActivity$PublisPreferenceProcessInterface process;
							
							if (attrProcess.equals("intent")) {
								process =
									new SettingActivity$launchIntent(SettingActivity.this, SettingActivity.this, attrs);
							} else if (attrProcess.equals("initializeSetting")) {
								Xml.asAttributeSet(parser);
								process = new SettingActivity$initializeSetting(SettingActivity.this, SettingActivity.this);
							} else if (attrProcess.equals("get_version_number")) {
								Xml.asAttributeSet(parser);
								process = new SettingActivity$getVersionNumber(SettingActivity.this, SettingActivity.this);
							} else if (attrProcess.equals("checkaccountavailable")) {
								process = new SettingActivity$checkAccountAvailable(
									SettingActivity.this, SettingActivity.this, attrs);
							} else if (attrProcess.equals("observeaccount")) {
								process = new SettingActivity$observeAccount(
									SettingActivity.this, SettingActivity.this, attrs);
							} else {
								Log.w("PUBLIS", "Invalid \"process\" attribute found");
								// An unknown process value is logged and skipped, and the loop
								// keeps reading the remaining children.
								continue;
							}
							// Pre-processes such as get_version_number and checkaccountavailable
							// run inside addProcess, on a preference whose title the constructor
							// has already set.
							pref.addProcess(process);
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						if (startTag.equals(name)) {
							return;
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			logError(e);
		} catch (IOException e) {
			logError(e);
		}
	}
	
	/**
	 * 現在表示しているViewを入れ替えます。
	 * 
	 * @param remove
	 * @param add
	 */
	private void swapView(View remove, View add) {
		// Either view may be null: with an empty stack only the add happens, and on back the
		// removed child is replaced by its parent.
		if (remove != null)
			contentFrame.removeView(remove);
		if (add != null)
		contentFrame.addView(add);
	}
	
	/**
	 * サインイン状態と"data"属性の値に応じて有効・無効を設定します。
	 * 
	 * @param pref 対象のプリファレンス
	 * @param dataValue "data"属性の値
	 * @param signedIn サインイン状態かどうか
	 */
	static void applyAccountState(SettingActivity$PublisPreference pref, String dataValue, Boolean signedIn) {
		// Examples: null data makes enabled equal signedIn; disable_if_signin disables only while
		// signed in; disable_if_signout disables only while signed out; any other value enables.
		if (dataValue == null) {
			pref.setEnabled(signedIn.booleanValue());
		} else if (signedIn) {
			// サインイン状態
			if (dataValue.equals("disable_if_signin"))
				pref.setEnabled(false);
			else
				pref.setEnabled(true);
		} else {
			// サインアウト状態
			if (dataValue.equals("disable_if_signout"))
				pref.setEnabled(false);
			else
				pref.setEnabled(true);
		}
	}
	
	/**
	 * Viewを表示の階層に積み、表示を入れ替えます。
	 * 
	 * @param activity
	 * @param view
	 */
	static void pushView(SettingActivity activity, View view) {
		// Requires viewStack to exist; the first push detaches nothing and only attaches the view.
		View prev = null;
		int count = activity.viewStack.size();
		if (count > 0) {
			prev = (View) activity.viewStack.get(count-1);
		}
		activity.swapView(prev, view);
		activity.viewStack.add(view);
	}
	
	/**
	 * Logs the class name and the message, or an empty string when the message is null, then
	 * prints the stack trace.
	 */
	private static void logError(Exception e) {
		if (e != null) {
			String message =
				e.getClass().getName() + ":" + (e.getMessage() == null ? "" : e.getMessage());
			Log.e("SettingActivity", message);
			e.printStackTrace();
		}
	}
	
	
	// **************************************************************
	// MainActivityInterface
	@Override
	public final void setSplashActive(boolean isSplashActivity) {}
	@Override
	public final boolean registerStartUpNotify(MainActivity$OnStartUpNotifyInterface onStartUpNotify) {return false;}
	public final void onStartUpFinished() {}
	@Override
	public final void onResumeFromTab() {}
	// **************************************************************
	
	
	// **************************************************************
	// Activityクラスのライフサイクル
	// **************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		storageCheckEnabled = false;
		
		// 表示Stack 
		viewStack = new ArrayList();
		// 新たに作成
		contentFrame = new FrameLayout(this);
		// Preferenceを作成
		topPreference = parsePreferenceXml();
		// viewStack and contentFrame must exist before showView, which pushes the top page through
		// pushView and swapView; a null tree stops onCreate here.
		if (topPreference == null)
			throw new NullPointerException("mTopPreference is null.");
		// 表示
		setContentView(contentFrame);
		// 表示
		topPreference.showView();
	}
	
	@Override
	public void onDestroy() {
		Log.i("PUBLIS", "SettingActivityIN onDestroy()");
		super.onDestroy();
		// Releases the tree: each screen releases its children, unregisters from the observables
		// it joined and drops its processes.
		topPreference.release();
		topPreference = null;
		Log.i("PUBLIS", "SettingActivityOUT onDestroy()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean onKeyEvent = false;
		
		// Back with only the top page open falls through to super.onKeyDown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popBackStack() == true) {
			// Viewの擬似Stackの管理
			int viewCount = viewStack.size();
			if (viewCount > 1) {
				View parent = null;
				if (viewCount >= 2) {
					parent = (View) viewStack.get(viewCount - 2);
				}
				View child = (View) viewStack.get(viewCount - 1);
				// A purchase history view with detail views gets closeTopView and stays on the
				// stack; otherwise the page is swapped for its parent and popped.
				if (child instanceof PurchaseHistoryView &&
					((PurchaseHistoryView) child).hasDetailViews()) {
					// 商品情報画面等まで開いているため、子の画面をアクティブに
					((PurchaseHistoryView) child).closeTopView();
				} else {
					swapView(child, parent);
					viewStack.remove(child);
				}
			}
			onKeyEvent = true;
		} else {
			onKeyEvent = super.onKeyDown(keyCode, event);
		}
		
		return onKeyEvent;
		
	}

	@Override
	public void onResume() {
		// getChildAt returns null for an empty frame, and the instanceof test rejects null.
		View view = contentFrame.getChildAt(contentFrame.getChildCount() - 1);
		if (view instanceof PurchaseHistoryView) {
			((PurchaseHistoryView) view).closeTopDetail();
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Same check as onResume: if the visible page is a purchase history view, closeTopDetail
		// is called on it before stopping.
		View view = contentFrame.getChildAt(contentFrame.getChildCount() - 1);
		if (view instanceof PurchaseHistoryView) {
			((PurchaseHistoryView) view).closeTopDetail();
		}
		super.onStop();
	}
	
}
