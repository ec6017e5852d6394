/*
 * Holds the scene handlers that AccountAuthActivity pushes for account work: signing up by mail
 * address, signing in, resending a password, changing the mail address, listing and removing
 * registered devices, and signing out or unregistering. Each scene extends AccountAuthSceneHandler
 * and builds its screen in start(). A click usually shows a progress dialog and sends a request
 * through AccountAuthConnection. onResult then dismisses the progress dialog and branches on the
 * numeric result code. Shared static helpers authenticate through MGAccountManager and show error
 * dialogs whose listeners keep or finish the activity, as DialogResultBehavior says. Scenes chain:
 * a server success leads to createUserSession, and its success callback opens the next dialog or
 * pushes the next scene, with arguments passed in a HashMap or an ArrayList body.
 */
package com.talbeza.android.publis_for_android_tongli.preference;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.MGAccountManager;
import com.talbeza.android.publis_for_android_tongli.common.MGConnectionManager;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * AccountAuth画面遷移処理
 */
public class AccountAuthStdScene {	
	/**
	 * メッセージに付けるクラス名表示用プレフィクス.
	 */
	protected static String logPrefix = "AccountAuthStdScene :";
	
	/**
	 * What an error dialog's listener does once it is dismissed: STAY_ACTIVITY leaves the current
	 * screen open, EXIT_ACTIVITY finishes the whole activity.
	 */
	protected static enum DialogResultBehavior {
		STAY_ACTIVITY,
		EXIT_ACTIVITY,
	}
	
	/**
	 * Despite the parameter name, every caller here passes a string resource id such as
	 * R.string.m_050_11, and showErrorById receives it. A null activity shows nothing.
	 */
	protected static void showFatalErrorDialog(final AccountAuthActivity activity, int resultCode, final DialogResultBehavior behavior) {
		if (activity != null) {
			activity.showErrorById(resultCode, new FatalErrorDialogListener(behavior, activity));
		}
	}
	
	/**
	 * The button and cancel paths behave the same. The activity is finished only when the behavior
	 * is EXIT_ACTIVITY; with STAY_ACTIVITY, closing the dialog changes nothing.
	 */
	static final class FatalErrorDialogListener implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {

		final DialogResultBehavior behavior;
		final AccountAuthActivity activity;
		
		FatalErrorDialogListener(DialogResultBehavior aBehavior, AccountAuthActivity aActivity) {
			behavior = aBehavior;
			activity = aActivity;
		}
		
		@Override
		public final void onClick() {
			if (DialogResultBehavior.EXIT_ACTIVITY == behavior) {
				activity.finish();
			}
		}

		@Override
		public final void onCancel() {
			if (DialogResultBehavior.EXIT_ACTIVITY == behavior) {
				activity.finish();
			}
		}		
	}
	
	/**
	 * Unlike showFatalErrorDialog, this takes a server result code, which showErrorByCode maps to
	 * a message. The listener also keeps the code so that dismissing the dialog can branch on it.
	 */
	protected static void showErrorDialog(final AccountAuthActivity activity, int resultCode, final DialogResultBehavior behavior) {
		if (activity != null) {
			activity.showErrorByCode(resultCode, new ErrorDialogListener(resultCode, behavior, activity));
		}
	}
	
	/**
	 * Keeps the result code next to the behavior so that both dismissal paths go through
	 * handleDialogResult with the same inputs.
	 */
	static final class ErrorDialogListener implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {

		final int errorCode;
		final DialogResultBehavior behavior;
		final AccountAuthActivity activity;
		
		ErrorDialogListener(int aErrorCode, DialogResultBehavior aBehavior, AccountAuthActivity aActivity) {
			errorCode = aErrorCode;
			behavior = aBehavior;
			activity = aActivity;
		}
		
		/**
		 * The code is checked before the behavior, so -103 pushes the sign-in scene even when
		 * EXIT_ACTIVITY was requested, and the activity is not finished.
		 */
		private static void handleDialogResult(int code, DialogResultBehavior behavior, AccountAuthActivity activity) {
			
			// -103 の場合はサインイン画面を直接表示する
			if (-103 == code) {
				// SIGNIN_DIRECTLY makes ForceSignIn set messageResId to -1, so its start() builds
				// the form at once instead of showing an opening alert first.
				activity.pushScene(ForceSignIn.class, ForceSignIn.BegginingMsgType.SIGNIN_DIRECTLY);
			}	else {
				if (DialogResultBehavior.EXIT_ACTIVITY == behavior) {
					activity.finish();
				}
			}
		}
		
		@Override
		public final void onClick() {
			handleDialogResult(errorCode, behavior, activity);
		}
	
		@Override
		public final void onCancel() {
			handleDialogResult(errorCode, behavior, activity);
		}
	}
	
	/**
	 * The activity must not be null, because its account manager is fetched immediately.
	 * mailAddress may be null: the device-session callers pass null with the device id as the
	 * password. The result arrives later through AccountAuthListener, not as a return value.
	 */
	protected static void createUserSession(final AccountAuthActivity activity, String mailAddress, 
			String password, final UserSessionCreateSuccededListener sessionCreateListener, final DialogResultBehavior behavior) {
		final MGAccountManager accountManager = activity.getAccountManager();
		AccountAuthListener accountAuthListener = new AccountAuthListener(sessionCreateListener, 
				mailAddress, password, accountManager, activity, behavior);
		accountManager.authenticate(mailAddress, password, accountAuthListener);
	}
	
	/**
	 * Keeps the credentials and the account manager so that onAuthFinished can retry with the same
	 * values and hand them to the success listener.
	 */
	static final class AccountAuthListener implements MGAccountManager.AccountManagerAuthListener {

		final UserSessionCreateSuccededListener listener;
		final String username;
		final String password;
		final MGAccountManager accountManager;
		final AccountAuthActivity activity;
		final DialogResultBehavior behavior;
		
		AccountAuthListener(UserSessionCreateSuccededListener aListener, String aUsername, 
				String aPassword, MGAccountManager aAccountManager,
				AccountAuthActivity aActivity, DialogResultBehavior aBehavior) {
			listener = aListener;
			username = aUsername;
			password = aPassword;
			accountManager = aAccountManager;
			activity = aActivity;
			behavior = aBehavior;
		}

		@Override
		public final boolean onAuthError(int errorid, String errormsg) {
			// 端末認証のエラー時にエラー処理をさせない（自前実行するので）
			return true;
		}
		
		@Override
		public final void onAuthFinished(boolean isAuthenticated, int errorid, String errormsg) {
			// Result codes 0 and -110 both count as success, -9 retries, and every other code
			// counts as failure. The success path leaves the progress dialog up, and each success
			// listener in this file dismisses it itself.
			switch(errorid) {
				case -110:
				case 0: {
					if(null != listener) listener.onSessionCreated(username,password);
					break;
				}
				case -9:
					// 再認証
					accountManager.authenticate(username, password, this);
					break;
				default: {
					// The failure order is: dismiss progress, tell the caller, then show the error
					// dialog. Every onSessionFailed shown here is empty, so the dialog is the only
					// visible reaction.
					activity.dismissProgressDialog();
					if (null != listener) {
						listener.onSessionFailed();
					}
					showErrorDialog(activity, errorid, behavior);
					break;
				}
			}
		}
	}
	
	/**
	 * Completion callback for createUserSession. onSessionCreated receives the exact username and
	 * password that were passed in, which may be null and a device id.
	 */
	protected static interface UserSessionCreateSuccededListener {
		public void onSessionFailed();
		public void onSessionCreated(String username, String password);
	}
	
	/**
	 * Sign-up screen (layout m_002). The submit button sends the entered mail address to
	 * sendRequestCreate2, and this object receives the result. Birth date and gender picked in
	 * dialogs are kept in the fields below.
	 */
	public static class AccountRegistration extends AccountAuthSceneHandler implements OnClickListener,
			AccountAuthConnection.ConnectionResultListener {

		/**
		 * Stays null until a date is picked. It is passed to showDatePicker as the starting date.
		 */
		Date birthDate;
		/**
		 * Holds "0" or "1" and is set only by GenderConfirmListener, together with the label shown
		 * for it.
		 */
		String genderCode = "0"; /* Default value */

		/**
		 * Index 0 is the male label and index 1 the female label, read from resources once in the
		 * constructor. The index matches genderCode.
		 */
		final CharSequence[] genderOptions;
		/**
		 * The choice currently selected in the gender dialog. It is updated on every tap and
		 * applied to genderCode only when the dialog is confirmed.
		 */
		int genderIndex;
		
		public AccountRegistration(AccountAuthActivity activity) {
			super(activity);
			
			genderOptions = new CharSequence[] {
				activity.getString(R.string.m_007_male),
				activity.getString(R.string.m_007_female),
			};
			genderIndex = (genderCode == "0") ? 0 : 1;
		}
		
		/**
		 * Used after a successful sign-up. Closing the alert in either way sends a synthetic
		 * back-key press, so the activity's usual back handling leaves this scene.
		 */
		static class RegistrationAlertListener implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {
			final AccountRegistration registration;
			
			RegistrationAlertListener(AccountRegistration aRegistration) {
				registration = aRegistration;
			}
			
			@Override
			public final void onClick() {
				// エラーダイアログ表示後に戻る処理をする
				KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				// The ACTION_UP event follows the ACTION_DOWN event so that the press is complete.
				// Handlers that act on key release would otherwise never see it.
				registration.getActivity().dispatchKeyEvent(down);
				KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
				registration.getActivity().dispatchKeyEvent(up);
			}
			
			@Override
			public final void onCancel() {
				// エラーダイアログ表示後に戻る処理をする
				KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				registration.getActivity().dispatchKeyEvent(down);
				KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
				registration.getActivity().dispatchKeyEvent(up);
			}
		}
		
		@Override
		public final void onResult(String urlst, int resultcode, Object resData) {
			AccountAuthActivity activity = getActivity();
			activity.dismissProgressDialog();
	
			switch (resultcode) {
				case 101:
					activity.showErrorById(R.string.m_020_20, new RegistrationAlertListener(this));
					break;
				case -106:
				case -105:
					activity.showErrorById(R.string.m_020_31, null); 
					break;
				default:
					showErrorDialog(activity, resultcode, DialogResultBehavior.STAY_ACTIVITY);					
					break;
			}
		}

		/* (non-Javadoc)
		 * @see com.talbeza.android.publis_for_android_tongli.preference.AccountAuthSceneHandler#start()
		 */
		@Override
		public final void start() {
			AccountAuthActivity activity = getActivity();
			// The layout is looked up through findView, and start() only wires the mail field, the
			// submit button and the terms link.
			View topView = findView(R.layout.m_002);
		
			// ヘッダータイトルの設定
			TextView headerTitleTv = (TextView)topView.findViewById(android.R.id.title);
			if (null != headerTitleTv) {
				Resources res = activity.getResources();
				headerTitleTv.setText(res.getString(R.string.m_012));
			}
			
			EditText mailEt = (EditText)topView.findViewById(R.id.m_002_31_mailaddress_et);
			Button submitBtn = (Button)topView.findViewById(R.id.m_002_32_submit_btn);
			// The mail EditText is stored on the button under the tag key, so onClick can read the
			// field from the clicked view alone.
			submitBtn.setTag(R.id.tag_key_mailid, mailEt);
			submitBtn.setOnClickListener(this);
			
			TextView serviceTv = (TextView)topView.findViewById(R.id.m_002_33_service_tv);
			if (null != serviceTv) {
				serviceTv.setVisibility(View.VISIBLE);
				serviceTv.setOnTouchListener(new TermsTouchListener(this));
			}
		}

		/**
		 * Opens SettingWebViewActivity with a "data" extra and a "title" extra taken from string
		 * resources. Returning false leaves the touch event to the view's own handling.
		 */
		static class TermsTouchListener implements View.OnTouchListener {
			final AccountRegistration registration;
			
			TermsTouchListener(AccountRegistration aRegistration) {
				registration = aRegistration;
			}
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AccountAuthActivity activity = registration.getActivity();
				Intent intent = new Intent(activity, SettingWebViewActivity.class);
	
				intent.putExtra("data",activity.getResources().getString(R.string.m_http_008_27));
				intent.putExtra("title",activity.getResources().getString(R.string.m_008_38));
	
				// FLAG_ACTIVITY_SINGLE_TOP reuses the web view activity if it is already on top,
				// instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				return false;
			}
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			AccountAuthActivity activity = getActivity();
			
			switch (v.getId()) {
				case R.id.m_002_32_submit_btn: {
					EditText editText = (EditText)v.getTag(R.id.tag_key_mailid);
					String mailAddress = editText.getText().toString();
		
					// バリエーションチェック
					if (!activity.isNonEmptyWithAlert(mailAddress)) return;
		
					activity.hideKeyboard(v);
	
					// 登録ダイアログ
					Resources res = activity.getResources();
					// The progress dialog shown here is closed in onResult, which dismisses it
					// first for every result code.
					activity.showProgress(res.getString(R.string.m_028_1));
		
					AccountAuthConnection connection = getConnection();
					connection.sendRequestCreate2(mailAddress, this);
					break;
				}
				
				case R.id.m_002_43_birth_btn: {
					// birthDate may still be null here on the first pick. DateSetListener stores
					// the chosen value back into the same field.
					activity.showDatePicker(activity.getString(R.string.m_007_07),
							birthDate, new DateSetListener(this));
					break;
				}
					
				case R.id.m_002_46_gender_btn: {
					activity.hideKeyboard(v);
					// The dialog opens with genderIndex selected. GenderSelectListener tracks taps
					// and GenderConfirmListener applies the final choice.
					activity.showChoiceDialog(activity.getString(R.string.m_007_13), 
							genderOptions, genderIndex, new GenderSelectListener(this),
							new GenderConfirmListener(this));
					break;
				}
			}
		}

		/**
		 * Stores the picked birth date on the registration scene and writes it into the
		 * m_002_44_birth_tv text view on the current top layout.
		 */
		static class DateSetListener implements DatePickerDialog.OnDateSetListener {
			final AccountRegistration registration;

			DateSetListener(AccountRegistration aRegistration) {
				registration = aRegistration;
			}
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar cal = Calendar.getInstance();
				// DatePicker months are zero-based, as Calendar months are, so monthOfYear passes
				// through unchanged. Hour, minute and second keep the current time from
				// getInstance.
				cal.set(year, monthOfYear, dayOfMonth);
				registration.birthDate = cal.getTime();
				
				View topView = registration.getActivity().getTopLayout();
				TextView birthBtnTv = (TextView)topView.findViewById(R.id.m_002_44_birth_tv);
				SimpleDateFormat sdf = new SimpleDateFormat("yyy/M/d");
				birthBtnTv.setText(sdf.format(registration.birthDate));
			}
		}
		
		/**
		 * Only records the tapped index and does not close the dialog. Confirming is left to
		 * GenderConfirmListener.
		 */
		static class GenderSelectListener implements DialogInterface.OnClickListener {
			final AccountRegistration registration;
			
			GenderSelectListener(AccountRegistration aRegistration) {
				registration = aRegistration;
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				registration.genderIndex = which;
			}
		}

		/**
		 * Ignores its own which argument and uses the index stored by GenderSelectListener. For
		 * example, tapping the second option sets genderIndex to 1, and confirming then sets
		 * genderCode to "1" and the label to genderOptions[1]. Any other index leaves both
		 * unchanged. The dialog is dismissed in every case.
		 */
		static class GenderConfirmListener implements DialogInterface.OnClickListener {
			final AccountRegistration registration;
			
			GenderConfirmListener(AccountRegistration aRegistration) {
				registration = aRegistration;
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				View topView = registration.getActivity().getTopLayout();
				TextView genderTv = (TextView)topView.findViewById(R.id.m_002_47_gender_tv);
				switch(registration.genderIndex) {
				case 0: registration.genderCode = "0"; genderTv.setText(registration.genderOptions[registration.genderIndex]); break;
				case 1: registration.genderCode = "1"; genderTv.setText(registration.genderOptions[registration.genderIndex]); break;
				}
				
				dialog.dismiss();
			}
		}
	}


	/**
	 * Unregistration screen (layout m_003), which shows a bundled disclaimer page and a logout
	 * button. The button asks for confirmation. A positive answer sends sendRequestDestroy2 with
	 * the account and password from the scene body. On success a device session is created, and
	 * its listener shows m_050_11 and then finishes the activity.
	 */
	public static class AccountUnregistration extends AccountAuthSceneHandler implements
			MGDialogManager.TwinBtnAlertDlgListenerWithCancel,
			AccountAuthConnection.ConnectionResultListener {

		static class UnregistrationSessionListener implements UserSessionCreateSuccededListener {
			final AccountUnregistration unregistration;
			final AccountAuthActivity activity;
			
			UnregistrationSessionListener(AccountUnregistration aUnregistration, AccountAuthActivity aActivity) {
				unregistration = aUnregistration;
				activity = aActivity;
			}
			
			/**
			 * Empty, because AccountAuthListener has already dismissed the progress dialog and
			 * shown the error dialog with EXIT_ACTIVITY.
			 */
			@Override
			public final void onSessionFailed() {
			}
			
			/**
			 * The session here uses a null mail address and the device id. On success the result
			 * dialog closes the whole activity when dismissed.
			 */
			@Override
			public final void onSessionCreated(String username, String password) {
				activity.dismissProgressDialog();
				showFatalErrorDialog(activity, R.string.m_050_11, DialogResultBehavior.EXIT_ACTIVITY);
			}
		}
		
		/**
		 * Either way of closing the final dialog finishes the activity.
		 */
		static class UnregistrationFinishListener implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {
			final AccountUnregistration unregistration;
			final AccountAuthActivity activity;
			
			UnregistrationFinishListener(AccountUnregistration aUnregistration, AccountAuthActivity aActivity) {
				unregistration = aUnregistration;
				activity = aActivity;
			}
			
			@Override
			public final void onClick() {
				activity.finish();
			}
			
			@Override
			public final void onCancel() {
				activity.finish();
			}
		}
		
		/**
		 * Raw list from the scene body, read as index 0 = account and index 1 = password, the
		 * order in which SignOut.registeredCredentials is filled. It stays null when the body is
		 * not an ArrayList, and then onResult sends no destroy request.
		 */
		protected ArrayList credentials = null;
		
		public AccountUnregistration(AccountAuthActivity activity, Object body) {
			super(activity);
			
			if (null != body) {
				if (body instanceof ArrayList) {
					credentials = (ArrayList) body;
				}
			}
		}
		@Override
		public final boolean onKeyEvent(KeyEvent event) {
			boolean isConsumed = false;
			
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK: {
					getActivity().finish();
					isConsumed = true;
					break;
				}
			}
			return isConsumed;
		}
		
		@Override
		public final void onResult(boolean isPositiveButton) {
			AccountAuthActivity activity = getActivity();
			AccountAuthConnection connection = getConnection();
			
			if (isPositiveButton) {
				activity.showProgress(activity.getResources().getString(R.string.m_028_1));
				if(null != credentials) {
					connection.sendRequestDestroy2(
							(String)credentials.get(0),
							(String)credentials.get(1),
							this);
				}
			}
		}

		@Override
		public final void onCancel() {
		}

		/**
		 * Asks for confirmation before the destroy request, with this scene as the two-button
		 * listener, so the answer arrives in onResult(boolean).
		 */
		protected final void confirmUnregister() {
			AccountAuthActivity activity = getActivity();
			Resources res = activity.getResources();

			activity.showTwinButtonAlert(activity,
					res.getString(R.string.m_050_6),
					res.getString(R.string.m_054_21),
					res.getString(R.string.m_050_1), this);
		}

		@Override
		public final void onResult(String urlst, int resultcode, Object resData) {
			AccountAuthActivity activity = getActivity();
			PBApplication app = (PBApplication)activity.getApplication();
			String deviceId = app.getDeviceIdString();
			
			switch (resultcode) {
				case 0:
				case -110:
					createUserSession(activity, null, deviceId,
							new UnregistrationSessionListener(this, activity),
							DialogResultBehavior.EXIT_ACTIVITY);
					break;
				case -117:
				case -118:
					activity.showErrorWithTitle(urlst, new UnregistrationFinishListener(this, activity));
					break;
				default:
					activity.dismissProgressDialog();
					showErrorDialog(activity, resultcode, DialogResultBehavior.EXIT_ACTIVITY);
					break;
			}
		}

		/**
		 * Routes the logout button to confirmUnregister on its scene, so the click only opens the
		 * confirmation dialog.
		 */
		static class LogoutClickListener implements OnClickListener {
			final AccountUnregistration unregistration;
			
			LogoutClickListener(AccountUnregistration aUnregistration) {
				unregistration = aUnregistration;
			}
			@Override
			public void onClick(View v) {
				unregistration.confirmUnregister();
			}
		}
		
		@Override
		public final void start() {
			AccountAuthActivity activity = getActivity();
			View topView = findView(R.layout.m_003);

			// ヘッダータイトルの設定
			TextView headerTitleTv = (TextView)topView.findViewById(android.R.id.title);
			if (null != headerTitleTv) {
				Resources res = activity.getResources();
				headerTitleTv.setText(res.getString(R.string.m_054_3));
			}
			
			WebView contentView = (WebView)topView.findViewById(R.id.m_003_31_content_wv);
			String strUrl = "file:///android_asset/"+ activity.getResources().getString(R.string.m_http_general_disklaimer);
			contentView.loadUrl(strUrl);
			
			Button logoutBtn = (Button)topView.findViewById(R.id.m_003_32_logout_btn);
			logoutBtn.setOnClickListener(new LogoutClickListener(this));
		}
	}

	/**
	 * Registered device list screen (layout m_005). Its body is the HashMap that SignIn fills
	 * under keys 1, 2 and 3. The list is filled by observing an asynchronous task. Tapping a
	 * device asks for confirmation and sends an unregister request, and on success that device is
	 * removed from the list.
	 */
	public static class RegisteredDeviceList extends AccountAuthSceneHandler {

		/**
		 * Holds the tapped device. A positive answer shows progress and sends
		 * sendRequestUnregister2 with the list's account and password and this device's id, and
		 * UnregisterResultListener receives the result.
		 */
		static class ConfirmUnregisterListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
			final ItemClickListener outer;
			final AccountAuthConnection.ListDevicesResponseData.RegisteredDevice device;
			
			ConfirmUnregisterListener(ItemClickListener aOuter, AccountAuthConnection.ListDevicesResponseData.RegisteredDevice aDevice) {
				outer = aOuter;
				device = aDevice;
			}
			
			@Override
			public final void onCancel() {
			}
			
			@Override
			public final void onResult(boolean isPositiveButton) {
				// The scene and its connection are reached through the item listener's list field,
				// since this listener is created per tap inside ItemClickListener.
				AccountAuthActivity activity = outer.list.getActivity();
				AccountAuthConnection connection = outer.list.getConnection();
				
				if (isPositiveButton) {
					// 実行
					activity.showProgress(
							activity.getResources().getString(R.string.m_052_11));
					connection.sendRequestUnregister2(
							outer.list.account,
							outer.list.password,
							device.deviceId,
							outer.list.connectionResultListener,
							AccountAuthConnection.RequestUnregisterOperation.UNREGISTER_DEVICE);
				}
			}
		}
		
		static class ItemClickListener implements AdapterView.OnItemClickListener {
			final RegisteredDeviceList list;
			
			ItemClickListener(RegisteredDeviceList aList) {
				list = aList;
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AccountAuthActivity activity = list.getActivity();
				BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
				// The adapter's item at the tapped position must be a RegisteredDevice. Its
				// deviceModel fills the %-placeholder of m_052_9 in the confirmation text.
				AccountAuthConnection.ListDevicesResponseData.RegisteredDevice item = (AccountAuthConnection.ListDevicesResponseData.RegisteredDevice)adapter.getItem(position);
				Resources resources = activity.getResources();
				
				activity.showTwinButtonAlert(
						activity,
						String.format(resources.getString(R.string.m_052_9), item.deviceModel),
						resources.getString(R.string.m_052_5),
						resources.getString(R.string.m_052_6),
						new ConfirmUnregisterListener(this, item));
			}
		}
		
		/**
		 * Dismisses progress first. Codes 0, -110 and -108 count as success: resData is cast to
		 * String and passed to removeDevice, and then the list is refreshed. Other codes show the
		 * shared error dialog and keep the screen.
		 */
		static class UnregisterResultListener implements AccountAuthConnection.ConnectionResultListener {
			final RegisteredDeviceList list;
			
			UnregisterResultListener(RegisteredDeviceList aList) {
				list = aList;
			}
			
			@Override
			public final void onResult(String urlst, int resultcode, Object resData) {
				AccountAuthActivity activity = list.getActivity();
				activity.dismissProgressDialog();

				if ((0 == resultcode) ||
					(-110 == resultcode) ||
					(-108 == resultcode)) {
					list.deviceListLayout.removeDevice((String)resData);
					list.deviceListLayout.refreshList();
				} else {
					showErrorDialog(activity, resultcode, DialogResultBehavior.STAY_ACTIVITY);
				}
			}
		}
		
		/**
		 * Called by the device list task with a ListDevicesResponseData. It fills the layout and
		 * hides the progress indicator that start() showed while no result was present.
		 */
		static class DeviceListObserver implements Observer {
			final RegisteredDeviceList list;
			
			DeviceListObserver(RegisteredDeviceList aList) {
				list = aList;
			}
			
			@Override
			public void update(Observable observable, Object data) {
				
				AccountAuthConnection.ListDevicesResponseData response = (AccountAuthConnection.ListDevicesResponseData)data;
				list.deviceListLayout.setDeviceList(response);
				list.deviceListLayout.setProgressVisibility(View.GONE);
			}
		}
		
		/**
		 * Set in start() from the layout. It is null before start() runs.
		 */
		AccountAuthDeviceListLayout deviceListLayout = null;
		private final AdapterView.OnItemClickListener itemClickListener;
		protected final AccountAuthConnection.ConnectionResultListener connectionResultListener;
		
		/**
		 * The task is created by SignIn before this scene is pushed, so it may already hold a
		 * result by the time start() runs.
		 */
		private final AccountAuthActivity$DeviceListAsyncTaskExecutor deviceListTask;
		final String account;
		final String password;
		
		/**
		 * The body must be a HashMap. Keys 1, 2 and 3 are autoboxed Integers matching SignIn's
		 * put(1, ...) calls, and map to the task, the account and the password. Any other body
		 * type fails the cast.
		 */
		public RegisteredDeviceList(AccountAuthActivity activity, Object body) {
			super(activity);
			itemClickListener = new ItemClickListener(this);
			connectionResultListener = new UnregisterResultListener(this);
			
			HashMap map = (HashMap) body;
			deviceListTask = (AccountAuthActivity$DeviceListAsyncTaskExecutor)map.get(1);
			account = (String)map.get(2);
			password = (String)map.get(3);
		}
		
		@Override
		public final void start() {
			View topView = findView(R.layout.m_005);

			TextView titleTv = (TextView)topView.findViewById(android.R.id.title);
			titleTv.setText(getActivity().getResources().getString(R.string.m_052));
			
			deviceListLayout = (AccountAuthDeviceListLayout)topView.findViewById(R.id.m_005_31_device_dll);
			
			if (null != deviceListLayout) {
				deviceListLayout.setOnItemClickListener(itemClickListener);
			}
			
			// The progress indicator is shown only while the task has no result yet.
			// DeviceListObserver hides it once data arrives.
			if (!deviceListTask.hasResult())
				deviceListLayout.setProgressVisibility(View.VISIBLE);
			deviceListTask.addObserver(new DeviceListObserver(this));
		}
	}

	/**
	 * Sign-in screen (layout m_006). If the account manager already holds an account, the form is
	 * locked with those values. Otherwise the login button sends sendRequestRegister2, and
	 * onResult decides among a session sign-in, an error message or an offer to manage registered
	 * devices.
	 */
	public static class SignIn extends AccountAuthSceneHandler implements 
			AccountAuthConnection.ConnectionResultListener,
			OnClickListener {
		/**
		 * On success it dismisses progress, locks the form with the credentials that succeeded,
		 * and shows m_050_9. Dismissing that dialog finishes the activity.
		 */
		static class UserSessionListener implements UserSessionCreateSuccededListener {
			final SignIn signIn;
			final AccountAuthActivity activity;
			final NetworkConnection connection;
			
			UserSessionListener(SignIn aSignIn, AccountAuthActivity aActivity, NetworkConnection aConnection) {
				signIn = aSignIn;
				activity = aActivity;
				connection = aConnection;
			}

			@Override
			public final void onSessionFailed() {
			}

			@Override
			public final void onSessionCreated(String username,
					String password) {
				activity.dismissProgressDialog();
				signIn.fillAccountFields(username, password);
				showFatalErrorDialog(activity, R.string.m_050_9, DialogResultBehavior.EXIT_ACTIVITY);
			}
		}
		
		/**
		 * Pushes RegisteredDeviceList with the SignIn scene's pendingArgs when onResult receives
		 * false. A true value or a cancel does nothing.
		 */
		static class DeviceListRedirectListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
			final SignIn signIn;
			
			DeviceListRedirectListener(SignIn aSignIn) {
				signIn = aSignIn;
			}
			
			@Override
			public final void onCancel() {
			}
			
			@Override
			public final void onResult(boolean isCancel) {
				AccountAuthActivity activity = signIn.getActivity();
				
				if (!isCancel) {
					activity.pushScene(RegisteredDeviceList.class, signIn.pendingArgs);
				}
			}
		}
		
		/**
		 * Arguments prepared for RegisteredDeviceList under keys 1 (task), 2 (email) and 3
		 * (password). They are filled only in the -112 branch of onResult.
		 */
		HashMap pendingArgs = null;
		AccountAuthActivity$DeviceListAsyncTaskExecutor deviceListTask = null;
		
		public SignIn(AccountAuthActivity activity) {
			super(activity);
			
			pendingArgs = new HashMap();
		}
		
		@Override
		public final void onResult(String urlst, int resultcode, Object resData) {
			AccountAuthActivity activity = getActivity();
			AccountAuthConnection.RegisterResponseData data = (AccountAuthConnection.RegisterResponseData)resData;
			
			switch (resultcode) {
				case 0:
				case -110:
				case -109:
					signInWithCredentials(data.email, data.password, DialogResultBehavior.EXIT_ACTIVITY);
					break;
				case -115:
					activity.dismissProgressDialog();
					activity.showErrorMessage(data.secret, (MGDialogManager.SingleBtnAlertDlgListenerWithCancel) null);
					break;
				case -112:
					// The device list request starts before the question is asked, so it can load
					// while the user decides. RegisteredDeviceList shows progress only while the
					// task still has no result.
					deviceListTask = activity.requestDeviceList(data.email, data.password);
					// call backと引数を引き継ぐ
					pendingArgs.put(1, deviceListTask);
					pendingArgs.put(2, data.email);
					pendingArgs.put(3, data.password);
					
					activity.dismissProgressDialog();
					
					{
						AccountAuthActivity actv = getActivity();
						Resources res = actv.getResources();
						actv.showTwinButtonAlert(actv,
								res.getString(R.string.m_051_8),
								res.getString(R.string.m_050_1),
								res.getString(R.string.m_052_2),
								new DeviceListRedirectListener(this));
					}
					break;
				case -108:
				case -101:
					activity.dismissProgressDialog();
					activity.showErrorById(R.string.m_050_17, null);
					break;
				default:
					activity.dismissProgressDialog();
					// 共通エラー処理
					activity.showErrorByCode(resultcode, null);
					break;
			}
		}

		/**
		 * Locks the form once an account is known. Both fields are filled and disabled, the login
		 * button is relabeled and disabled, and only the password and mail address links stay.
		 */
		protected final void fillAccountFields(String account, String passwd) {
			View topView = getActivity().getTopLayout();
			
			// アカウントパスワードの表示
			EditText accountEt = (EditText)topView.findViewById(R.id.m_006_18_login);
			accountEt.setText(account);
			accountEt.setFocusable(false);
			accountEt.setEnabled(false);

			EditText pwdEt = (EditText)topView.findViewById(R.id.m_006_20_password);
			pwdEt.setText(passwd);
			pwdEt.setFocusable(false);
			pwdEt.setEnabled(false);
			
			Button loginBtn = (Button)topView.findViewById(R.id.m_006_21_login_btn);
			loginBtn.setText(R.string.m_007_46);
			loginBtn.setEnabled(false);
			// An alpha of 160 out of 255 dims both button backgrounds to show that they are
			// inactive. setOnClickListener(null) also drops their handlers.
			loginBtn.getBackground().setAlpha(160);
			loginBtn.setOnClickListener(null);
			
			Button signupBtn = (Button)topView.findViewById(R.id.m_006_24_signup_btn);
			signupBtn.getBackground().setAlpha(160);
			signupBtn.setEnabled(false);
			signupBtn.setOnClickListener(null);
			signupBtn.setVisibility(View.GONE);
			
			TextView passwordTv = (TextView)topView.findViewById(R.id.m_006_25_password_tv);
			// Both links keep this scene as their listener, so onClick's password and mail-address
			// branches stay reachable after the form is locked.
			passwordTv.setOnClickListener(this);
			passwordTv.setVisibility(View.VISIBLE);
			
			TextView mailaddressTv = (TextView)topView.findViewById(R.id.m_006_26_mailaddress_tv);
			mailaddressTv.setOnClickListener(this);
			mailaddressTv.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Caching on the activity's network connection is turned off only when caching is globally
		 * enabled. Then a session is created, and UserSessionListener handles success. behavior
		 * controls what the error dialog does on failure.
		 */
		protected final void signInWithCredentials(String account, String password, final DialogResultBehavior behavior) {
			if (null == account || null == password) {
				new NullPointerException(logPrefix + "(SignIn)Either account or password may be null.");
			}

			AccountAuthActivity activity = getActivity();
			NetworkConnection networkConnection = activity.getNetworkConnection();
			
			if (MGConnectionManager.isCacheEnabled()) {
				networkConnection.setCached(false);
			}
			
			AccountAuthStdScene.createUserSession(activity, account, password, 
					new UserSessionListener(this, activity, networkConnection), behavior);
		}
		
		/* (non-Javadoc)
		 * @see com.talbeza.android.publis_for_android_tongli.preference.AccountAuthSceneHandler#start()
		 */
		@Override
		public void start() {
			AccountAuthActivity activity = getActivity();
			View topView = findView(R.layout.m_006);
		
			// ヘッダータイトルの設定
			TextView headerTitleTv = (TextView)topView.findViewById(android.R.id.title);
			if (null != headerTitleTv) {
				Resources res = activity.getResources();
				headerTitleTv.setText(res.getString(R.string.m_006));
			}
			
			EditText accountEt = (EditText)topView.findViewById(R.id.m_006_18_login);
			EditText pwdEt = (EditText)topView.findViewById(R.id.m_006_20_password);
			MGAccountManager accountManager = getAccountManager();
			
			// A non-null stored account means the user is already signed in, so the form is shown
			// locked. The login wiring below is used only when no account is stored.
			if (null != accountManager.getAccount()) {
				fillAccountFields(accountManager.getAccount(), accountManager.getPassword());
			} else {
				Button loginBtn = (Button)topView.findViewById(R.id.m_006_21_login_btn);
				// The login button carries both EditTexts under separate tag keys, so onClick
				// reads the account and password fields from the clicked view.
				loginBtn.setTag(R.id.tag_key_mailid, accountEt);
				loginBtn.setTag(R.id.tag_key_passid, pwdEt);
				loginBtn.setOnClickListener(this);
				
				Button signupBtn = (Button)topView.findViewById(R.id.m_006_24_signup_btn);
				signupBtn.setOnClickListener(this);
				signupBtn.setVisibility(View.VISIBLE);
				
				TextView passwordTv = (TextView)topView.findViewById(R.id.m_006_25_password_tv);
				passwordTv.setOnClickListener(this);
				passwordTv.setVisibility(View.VISIBLE);
				
				TextView mailaddressTv = (TextView)topView.findViewById(R.id.m_006_26_mailaddress_tv);
				// The change-mail-address link is hidden until an account exists.
				// fillAccountFields makes it visible.
				mailaddressTv.setVisibility(View.GONE);
			}
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Clicks are ignored unless the activity's current scene handler is a SignIn or a
			// subclass, so a handler that is no longer current does not start requests.
			if (!(getActivity().getSceneHandler() instanceof SignIn)) {
				return;
			}
			
			final AccountAuthActivity activity = getActivity();
			AccountAuthConnection connection = getConnection();
			
			if (v.getId() == R.id.m_006_21_login_btn) {
				EditText accountEt = (EditText)v.getTag(R.id.tag_key_mailid);
				EditText pwdEt = (EditText)v.getTag(R.id.tag_key_passid);
	
				String account = accountEt.getText().toString();
				String passwd = pwdEt.getText().toString();
								
				// バリデーションチェック
				if (!activity.isNonEmptyWithAlert(account)) return;
				// The account uses the alert check and the password uses the notice check. Either
				// one stops the click before the keyboard, progress or request steps.
				if (!activity.isNonEmptyWithNotice(passwd)) return;
	
				// キーボードを隠す
				activity.hideKeyboard(v);
					
				// 認証ダイアログ
				Resources res = getActivity().getResources();
				activity.showProgress(res.getString(R.string.m_028_14));
	
				// The server answer comes back to onResult on this scene, which dismisses the
				// progress dialog shown just above on every path except the session sign-in.
				connection.sendRequestRegister2(
						account,
						passwd,
						this);
			} else if (v.getId() == R.id.m_006_24_signup_btn) {
				// Sign-up, password resend and mail change are pushed as new scenes with a null
				// body.
				activity.pushScene(AccountRegistration.class, null);
			} else if (v.getId() == R.id.m_006_25_password_tv) {
				activity.pushScene(ConfirmPassword.class, null);
			} else if (v.getId() == R.id.m_006_26_mailaddress_tv) {
				activity.pushScene(ChangeAccountEmailAddress.class, null);
			}
		}
	}

	/**
	 * Password-resend screen (layout m_016). It sends the entered mail address to
	 * sendRequestQueryPassword2. Codes -109 and -105 show m_020_31, 0 shows m_020_20, and others
	 * use the shared error dialog while keeping the screen.
	 */
	public static class ConfirmPassword extends AccountAuthSceneHandler implements 
			AccountAuthConnection.ConnectionResultListener,
			OnClickListener {
		
		public ConfirmPassword(AccountAuthActivity activity) {
			super(activity);
		}

		@Override
		public final void onResult(String urlst, int resultcode, Object resData) {
			AccountAuthActivity activity = getActivity();
			activity.dismissProgressDialog();
	
			switch (resultcode) {
				case -109:
				case -105:
					activity.showErrorById(R.string.m_020_31, null); 
					break;
				case 0:
					activity.showErrorById(R.string.m_020_20, null);
					break;
				default:
					// 共通エラー処理
					showErrorDialog(activity, resultcode, DialogResultBehavior.STAY_ACTIVITY);
					break;
			}
		}

		/* (non-Javadoc)
		 * @see com.talbeza.android.publis_for_android_tongli.preference.AccountAuthSceneHandler#start()
		 */
		@Override
		public final void start() {
			AccountAuthActivity activity = getActivity();
			View topView = findView(R.layout.m_016);
		
			// ヘッダータイトルの設定
			TextView headerTitleTv = (TextView)topView.findViewById(android.R.id.title);
			if (null != headerTitleTv) {
				headerTitleTv.setText(activity.getString(R.string.m_008_35));
			}
			
			EditText mailEt = (EditText)topView.findViewById(R.id.m_002_31_mailaddress_et);
			
			// デフォルトの文字列をAccountManagerから取得
			MGAccountManager accountManager = getAccountManager();
			String login = accountManager.getAccount();
			// When an account is stored, the field is filled with it and locked, so the resend
			// goes to the signed-in address.
			if(null != login) {
				mailEt.setText(login);
				mailEt.setFocusable(false);
				mailEt.setEnabled(false);
			}

			Button resendBtn = (Button)topView.findViewById(R.id.m_002_32_submit_btn);
			// Uses the untagged setTag(Object) form, unlike AccountAuthActivity's other scenes, so
			// onClick must read it with getTag() and no key.
			resendBtn.setTag(mailEt);
			resendBtn.setOnClickListener(this);
			
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			AccountAuthActivity activity = getActivity();
			AccountAuthConnection connection = getConnection();
			
			// onClick does not check the view id, because only the resend button has this listener
			// in this scene.
			EditText accountEt = (EditText)v.getTag();

			String account = accountEt.getText().toString();
							
			// バリデーションチェック
			if (!activity.isNonEmptyWithAlert(account)) return;
			
			// キーボードを隠す
			activity.hideKeyboard(v);

			// パスワード再送ダイアログ
			Resources res = activity.getResources();
			activity.showProgress(res.getString(R.string.m_028_1));

			connection.sendRequestQueryPassword2(account, this);
		}
	}
	
	/**
	 * Mail-address change screen (layout m_013). It shows the current account in the m_054_4 text
	 * and sends the entered value to sendRequestChangeEmailAddress. Codes -110, -108 and -102 show
	 * m_020_31, 0 shows m_054_6, and others use the shared error dialog while keeping the screen.
	 */
	public static class ChangeAccountEmailAddress extends AccountAuthSceneHandler implements 
			AccountAuthConnection.ConnectionResultListener,
			OnClickListener {
		
		public ChangeAccountEmailAddress(AccountAuthActivity activity) {
			super(activity);
		}

		@Override
		public final void onResult(String urlst, int resultcode, Object resData) {
			AccountAuthActivity activity = getActivity();
			activity.dismissProgressDialog();
	
			switch (resultcode) {
				case -110:
				case -108:								
				case -102:
					activity.showErrorById(R.string.m_020_31, null);
					break;
				case 0:
					activity.showErrorById(R.string.m_054_6, null); 
					break;
				default:
					// 共通エラー処理
					showErrorDialog(activity, resultcode, DialogResultBehavior.STAY_ACTIVITY);
					break;
			}
		}

		/* (non-Javadoc)
		 * @see com.talbeza.android.publis_for_android_tongli.preference.AccountAuthSceneHandler#start()
		 */
		@Override
		public final void start() {
			AccountAuthActivity activity = getActivity();
			View topView = findView(R.layout.m_013);
		
			// ヘッダータイトルの設定
			TextView headerTitleTv = (TextView)topView.findViewById(android.R.id.title);
			if (null != headerTitleTv) {
				headerTitleTv.setText(activity.getString(R.string.m_008_31));
			}
			
			/** 現在のメールアドレスを表示 **/
			TextView currentTv = (TextView)topView.findViewById(R.id.m_013_31_current_tv);
			MGAccountManager accountManager = getAccountManager();
			String account = accountManager.getAccount();
			// The stored account fills the %-placeholder in m_054_4.
			String text = String.format(activity.getResources().getString(R.string.m_054_4), account);
			currentTv.setText(text);
			
			
			// passwordEt is the view with id m_002_31_mailaddress_et, the entry field on this
			// layout. The change button carries it as its tag.
			EditText passwordEt = (EditText)topView.findViewById(R.id.m_002_31_mailaddress_et);
			Button changeBtn = (Button)topView.findViewById(R.id.m_013_33_change_btn);
			changeBtn.setTag(passwordEt);
			changeBtn.setOnClickListener(this);
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			AccountAuthActivity activity = getActivity();
			AccountAuthConnection connection = getConnection();
			
			EditText passwordEt = (EditText)v.getTag();

			String password = passwordEt.getText().toString();
							
			// バリデーションチェック
			if (!activity.isNonEmptyWithAlert(password)) return;
			
			// キーボードを隠す
			activity.hideKeyboard(v);

			Resources res = activity.getResources();
			activity.showProgress(res.getString(R.string.m_028_1));

			connection.sendRequestChangeEmailAddress(password, this);
		}
	}

	/**
	 * Sign-out flow with no screen of its own. start() opens a two-button dialog. A false answer
	 * sends sendRequestUnregister2 with the stored account, the password, appId and
	 * unregisterOperation. On success a device session is created, and a second dialog either
	 * pushes AccountUnregistration with the recorded credentials or finishes.
	 */
	public static class SignOut extends AccountAuthSceneHandler {

		/**
		 * Second-step dialog. Cancel or a true answer finishes the activity. A false answer pushes
		 * AccountUnregistration with registeredCredentials as its body.
		 */
		static class UnregisterDialogListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
			final SignOut signOut;
			
			UnregisterDialogListener(SignOut aSignOut) {
				signOut = aSignOut;
			}
			
			@Override
			public final void onCancel() {
				signOut.getActivity().finish();
			}
			
			@Override
			public final void onResult(boolean isCancel) {
				AccountAuthActivity activity = signOut.getActivity();
				
				if (isCancel) {
					activity.finish();
				} else {
					activity.pushScene(AccountUnregistration.class, 
							signOut.registeredCredentials);
				}
			}
		}
		
		/**
		 * A single-button listener that finishes the activity when its button is pressed.
		 */
		static class SignOutFinishListener implements MGDialogManager.SingleBtnAlertDlgListener {
			final SignOut signOut;
			
			SignOutFinishListener(SignOut aSignOut) {
				signOut = aSignOut;
			}
			
			@Override
			public final void onClick() {
				signOut.getActivity().finish();
			}
		}
		
		/**
		 * First-step dialog. In UNREGISTER_MANDATORILY mode, cancel and a true answer call
		 * finishIfNeeded instead of finishing outright. A false answer starts the unregister
		 * request.
		 */
		static class SignOutDialogListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
			final SignOut signOut;
			
			SignOutDialogListener(SignOut aSignOut) {
				signOut = aSignOut;
			}
			
			@Override
			public final void onCancel() {
				AccountAuthActivity activity = signOut.getActivity();
				if (signOut.unregisterOperation == 
						AccountAuthConnection.RequestUnregisterOperation.UNREGISTER_MANDATORILY) {
					signOut.finishIfNeeded();
				} else {
					activity.finish();
				}
			}
			
			@Override
			public final void onResult(boolean isPositiveButton) {
				AccountAuthActivity activity = signOut.getActivity();
				AccountAuthConnection connection = signOut.getConnection();
				MGAccountManager accountManager = activity.getAccountManager();
				
				if (!isPositiveButton) {
					activity.showProgress(activity.getResources().getString(R.string.m_028_9));
					connection.sendRequestUnregister2(
							accountManager.getAccount(),
							accountManager.getPassword(),
							signOut.appId,
							signOut.connectionListener,
							signOut.unregisterOperation);
					
					// The credentials are recorded in the order account, password, which is what
					// AccountUnregistration reads at indices 0 and 1.
					signOut.registeredCredentials.add(0, accountManager.getAccount());
					signOut.registeredCredentials.add(1, accountManager.getPassword());
				} else {
					if (signOut.unregisterOperation == 
							AccountAuthConnection.RequestUnregisterOperation.UNREGISTER_MANDATORILY) {
						signOut.finishIfNeeded();
					} else {
						activity.finish();
					}
				}
			}
		}
		
		/**
		 * Codes 0, -110 and -108 count as success and create a device session, with a null mail
		 * address and the device id. Any other code dismisses progress, shows the shared error
		 * dialog and finishes the activity when it closes.
		 */
		static class SignOutResultListener implements AccountAuthConnection.ConnectionResultListener {
			final SignOut signOut;
			
			SignOutResultListener(SignOut aSignOut) {
				signOut = aSignOut;
			}
			
			@Override
			public final void onResult(String urlst, int resultcode, Object resData) {
				AccountAuthActivity activity = signOut.getActivity();

				if ((0 == resultcode) ||
					(-110 == resultcode) ||
					(-108 == resultcode)) {
					PBApplication app = (PBApplication)activity.getApplication();
					String deviceId = app.getDeviceIdString(); 
					createUserSession(activity, null, deviceId, 
							new SignSignOutSessionListener(this, activity),
							DialogResultBehavior.EXIT_ACTIVITY);
				} else {
					activity.dismissProgressDialog();
					showErrorDialog(activity, resultcode, DialogResultBehavior.EXIT_ACTIVITY);
				}
			}
			
			/**
			 * Reaches the SignOut scene through the outer result listener. On success it dismisses
			 * progress and opens the second-step dialog with unregisterDialogListener.
			 */
			static class SignSignOutSessionListener implements UserSessionCreateSuccededListener {
				final SignOutResultListener outer;
				final AccountAuthActivity activity;
				
				SignSignOutSessionListener(SignOutResultListener aOuter, AccountAuthActivity aActivity) {
					outer = aOuter;
					activity = aActivity;
				}

				@Override
				public final void onSessionFailed() {
				}

				@Override
				public final void onSessionCreated(String username, String password) {
					activity.dismissProgressDialog();
					outer.signOut.showConfirmDialog(outer.signOut.unregisterDialogListener);
				}
			}
		}
		
		/**
		 * CONFIRM_SIGNOUT_OTHERAPP switches the request to UNREGISTER_MANDATORILY and the title to
		 * m_050_12. DEFAULT keeps both defaults.
		 */
		public enum LaunchMode {
			DEFAULT,
			CONFIRM_SIGNOUT_OTHERAPP,
		}


		/**
		 * Filled just before the second step and passed as the AccountUnregistration body. It is
		 * read by index, so the order matters.
		 */
		ArrayList registeredCredentials = new ArrayList();
		protected AccountAuthConnection.RequestUnregisterOperation unregisterOperation = 
				AccountAuthConnection.RequestUnregisterOperation.UNREGISTER_ACCOUNT;
		protected int titleResId = R.string.m_050_0;

		final AccountAuthConnection.ConnectionResultListener connectionListener;
		private final MGDialogManager.TwinBtnAlertDlgListenerWithCancel signOutDialogListener;
		protected MGDialogManager.TwinBtnAlertDlgListenerWithCancel unregisterDialogListener;
		/**
		 * The device id string from the application. It is sent as the app id in the unregister
		 * request and used as the password for device sessions.
		 */
		final String appId;
		
		public SignOut(AccountAuthActivity activity, Object body) {
			super(activity);
			
			connectionListener = new SignOutResultListener(this);
			signOutDialogListener = new SignOutDialogListener(this);
			unregisterDialogListener = new UnregisterDialogListener(this);
			
			// A null body or any non-LaunchMode body keeps the defaults: UNREGISTER_ACCOUNT and
			// title m_050_0.
			if (body instanceof LaunchMode) {
				LaunchMode mode = (LaunchMode)body;
				if (mode == LaunchMode.CONFIRM_SIGNOUT_OTHERAPP) {
					unregisterOperation = AccountAuthConnection.RequestUnregisterOperation.UNREGISTER_MANDATORILY;
					titleResId = R.string.m_050_12;
				}
			}
			
			PBApplication app = (PBApplication)activity.getApplication();
			appId = app.getDeviceIdString();
		}
		
		/* (non-Javadoc)
		 * @see com.talbeza.android.publis_for_android_tongli.preference.AccountAuthSceneHandler#start()
		 */
		@Override
		public void start() {
			AccountAuthActivity activity = getActivity();
			
			activity.showTwinButtonAlert(activity,
					activity.getResources().getString(titleResId),
					activity.getResources().getString(R.string.m_050_1),
					activity.getResources().getString(R.string.m_054_21),
					signOutDialogListener);
		}

		/**
		 * Opens the second-step dialog through showTwinButtonAlertWithFlag. Both session listeners
		 * pass unregisterDialogListener here.
		 */
		protected final void showConfirmDialog(MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener) {
			AccountAuthActivity activity = getActivity();
			activity.showTwinButtonAlertWithFlag(
					activity,
					activity.getResources().getString(R.string.m_050_13),
					activity.getResources().getString(R.string.m_054_21),
					activity.getResources().getString(R.string.m_050_10), 
					false,
					listener);
		}	
	}

	/**
	 * SignOut variant that skips the first dialog and the unregister request. start() goes
	 * straight to a device session and then to the same second-step dialog. The constructor
	 * handles LaunchMode exactly as SignOut does.
	 */
	public static class ForceSignOut extends SignOut {

		public ForceSignOut(AccountAuthActivity activity, Object body) {
			super(activity, body);
		}
		
		static class ForceSignOutSessionListener implements UserSessionCreateSuccededListener {
			final ForceSignOut out;
			final AccountAuthActivity activity;
			
			ForceSignOutSessionListener(ForceSignOut aOut, AccountAuthActivity aActivity) {
				out = aOut;
				activity = aActivity;
			}
			
			@Override
			public final void onSessionFailed() {
			}
			
			@Override
			public final void onSessionCreated(String username, String password) {
				activity.dismissProgressDialog();
				out.showConfirmDialog(out.unregisterDialogListener);
			}
		}
		
		@Override
		public final void start() {
			AccountAuthActivity activity = getActivity();
			activity.showProgress(activity.getResources().getString(R.string.m_028_9));
			
			MGAccountManager accountManager = activity.getAccountManager();
			// Credentials are recorded before the session request, so they are present if the
			// second dialog pushes AccountUnregistration.
			registeredCredentials.add(0, accountManager.getAccount());
			registeredCredentials.add(1, accountManager.getPassword());

			createUserSession(activity, null, appId, new ForceSignOutSessionListener(this, activity), 
					DialogResultBehavior.EXIT_ACTIVITY);
		}
	}

	/**
	 * SignIn variant with an opening message picked by the body. Its login calls
	 * signInWithCredentials directly with STAY_ACTIVITY instead of sending the register request.
	 * Sign-up is hidden, and back pushes SignOut in CONFIRM_SIGNOUT_OTHERAPP mode.
	 */
	public static class ForceSignIn extends SignIn {
		public enum BegginingMsgType {
			DEFAULT,
			PASSWORD_MISMATCH,
			SIGNIN_DIRECTLY,
		}
		
		/**
		 * The form is built only after the opening alert closes, whichever way it is closed.
		 */
		static class SignInAlertListener implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {
			final ForceSignIn forceSignIn;
			
			SignInAlertListener(ForceSignIn aForceSignIn) {
				forceSignIn = aForceSignIn;
			}
			
			@Override
			public final void onClick() {
				forceSignIn.setupView();
			}

			@Override
			public final void onCancel() {
				forceSignIn.setupView();
			}
		}
		
		/**
		 * Defaults to m_008_32. PASSWORD_MISMATCH selects m_008_29, and SIGNIN_DIRECTLY selects
		 * -1, which start() treats as "no message".
		 */
		private int messageResId = R.string.m_008_32;
		
		public ForceSignIn(AccountAuthActivity activity, Object body) {
			super(activity);

			if (body instanceof BegginingMsgType) {
				BegginingMsgType msgType = (BegginingMsgType)body;
				if (msgType == BegginingMsgType.PASSWORD_MISMATCH) {
					messageResId = R.string.m_008_29;
				} else if (msgType == BegginingMsgType.SIGNIN_DIRECTLY) {
					messageResId = -1;
				}
			}
		}
		
		/**
		 * Builds the same m_006 form as SignIn's unlocked branch, but never checks the stored
		 * account. The sign-up button is disabled and hidden, and the mail-address link is shown
		 * and wired.
		 */
		protected final void setupView() {
			AccountAuthActivity activity = getActivity();
			View topView = findView(R.layout.m_006);
			
			// ヘッダータイトルの設定
			TextView headerTitleTv = (TextView)topView.findViewById(android.R.id.title);
			if (null != headerTitleTv) {
				Resources res = activity.getResources();
				headerTitleTv.setText(res.getString(R.string.m_006));
			}
			
			EditText accountEt = (EditText)topView.findViewById(R.id.m_006_18_login);
			EditText pwdEt = (EditText)topView.findViewById(R.id.m_006_20_password);
			
			Button loginBtn = (Button)topView.findViewById(R.id.m_006_21_login_btn);
			loginBtn.setTag(R.id.tag_key_mailid, accountEt);
			loginBtn.setTag(R.id.tag_key_passid, pwdEt);
			loginBtn.setOnClickListener(this);
			
			Button signupBtn = (Button)topView.findViewById(R.id.m_006_24_signup_btn);
			signupBtn.setEnabled(false);
			signupBtn.setOnClickListener(null);
			signupBtn.setVisibility(View.GONE);
			
			TextView passwordTv = (TextView)topView.findViewById(R.id.m_006_25_password_tv);
			passwordTv.setOnClickListener(this);
			passwordTv.setVisibility(View.VISIBLE);
			
			TextView mailaddressTv = (TextView)topView.findViewById(R.id.m_006_26_mailaddress_tv);
			mailaddressTv.setOnClickListener(this);
			mailaddressTv.setVisibility(View.VISIBLE);
		}
		
		@Override
		public final void start() {
			AccountAuthActivity activity = getActivity();
			
			// For example, a SIGNIN_DIRECTLY body gives -1, so the form appears at once. A DEFAULT
			// or null body keeps m_008_32, so the alert appears first and SignInAlertListener
			// builds the form afterwards.
			if (messageResId <= 0)
				setupView();
			else
				activity.showErrorById(messageResId, new SignInAlertListener(this));
		}

		@Override
		public final boolean onKeyEvent(KeyEvent event) {
			boolean isConsumed = false;
			
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK: {
					getActivity().pushScene(SignOut.class, SignOut.LaunchMode.CONFIRM_SIGNOUT_OTHERAPP);
					isConsumed = true;
					break;
				}
			}
			return isConsumed;
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Unlike SignIn, this has no current-scene guard. It handles only the login button and
			// the password link, and other ids do nothing.
			AccountAuthActivity activity = getActivity();
			
			if (v.getId() == R.id.m_006_21_login_btn) {
				EditText accountEt = (EditText)v.getTag(R.id.tag_key_mailid);
				EditText pwdEt = (EditText)v.getTag(R.id.tag_key_passid);
	
				String account = accountEt.getText().toString();
				String passwd = pwdEt.getText().toString();
				
				if (!activity.isNonEmptyWithAlert(account)) return;
				if (!activity.isNonEmptyWithNotice(passwd)) return;
	
				// キーボードを隠す
				activity.hideKeyboard(v);
					
				// 認証ダイアログ
				Resources res = getActivity().getResources();
				activity.showProgress(res.getString(R.string.m_028_14));
	
				// With STAY_ACTIVITY, an authentication error leaves this form open for another
				// try, except for code -103, which pushes ForceSignIn. On success
				// UserSessionListener locks the form and shows m_050_9.
				signInWithCredentials(account, passwd, DialogResultBehavior.STAY_ACTIVITY);
			} else if (v.getId() == R.id.m_006_25_password_tv) {
				activity.pushScene(ConfirmPassword.class, null);
			}
		}
	}
	
}
