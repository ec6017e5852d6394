/*
 * Screen that signs the user in to Twitter through TwitterUtil and then lets them write and post a
 * tweet. onCreate reads the mode and an optional starting text from the intent extras and inflates
 * the editor layout hidden, unless only a sign-in is wanted. It then either shows a login dialog
 * with user name and password fields or, when TwitterUtil already holds a token, starts the
 * authorization task at once. Each background task is stored in progressTask and reports back
 * through showTweetView, showErrorDialog and finishWithError; onPause cancels whichever task is
 * running.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.publis_for_android_tongli.PBApplication;
import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.app.CustomActivity;
import com.talbeza.android.publis_for_android_tongli.common.MGDialogManager;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;
import com.talbeza.android.publis_for_android_tongli.viewer.common.ViewerUtil;
import com.talbeza.android.util.WindowUtil;

public class TwitterClientActivity extends CustomActivity implements View.OnClickListener
{
    /**
     * Created in onCreate and used by every task; it holds the token state, the screen name and
     * the last error code.
     */
    TwitterUtil                 twitterUtil;
    /**
     * Null until showTweetView fills the editor; onConfigurationChanged takes null to mean the
     * editor has not been filled yet.
     */
    private TextView            titleView;
    /**
     * Looked up in showTweetView. getRemainingCharCount reads it, so it must be set before the
     * counter is used.
     */
    EditText                    messageInput;
    TextView                    countView;
    Button                      postButton;
    /**
     * Created only when onCreate shows the login dialog; the auth task reads these fields only
     * when no token is held.
     */
    EditText                    userNameInput;
    EditText                    passwordInput;

    /**
     * Optional text from the message extra, appended after one space when the editor starts empty.
     */
    private String              initialMessage        = null;
    /**
     * Set when the data extra equals signin_only. In this mode no editor layout is created, and a
     * successful sign-in ends the activity.
     */
    boolean                     signInOnly            = false;
    private boolean             viewerActive          = true;
    /**
     * Set after onCreate shows the login dialog; the auth task then reports a sign-in-only result
     * as a toast instead of a dialog.
     */
    boolean                     loginDialogShown      = false;

    /**
     * Passed to the TwitterUtil constructor; always false.
     */
    final private boolean       ready                 = false;
    /**
     * The editor layout inflated in onCreate, or null in sign-in-only mode. It is kept so it can
     * be set as the content again on a configuration change.
     */
    private View                contentView           = null;

    /**
     * Task currently running, or null. The login button starts a task only when this is null, and
     * onPause cancels it.
     */
    TwitterClientActivity$ShowProgressDialogTask progressTask = null;

    /**
     * A new TwitterClientActivity$1 is built on each call because an AsyncTask can run only once.
     * It is stored before it runs so the base class can clear the field when the task ends.
     */
    final void startAuthTask() {
        progressTask = new TwitterClientActivity$1(this, this);
        progressTask.execute(new Void[]{null});
    }

    /**
     * Shows a one-button error dialog whose button closes the activity. If the dialog manager
     * returns null, the listener is called at once so the activity still closes.
     */
    final void showErrorDialog(final int resid) {
        final String errorMessage =  getString(resid);
        try {
            MGDialogManager.SingleBtnAlertDlgListener listener = new TwitterClientActivity$9(this);
            if (MGDialogManager.showSingleButtonDialog(this, errorMessage, getString(R.string.twitter_dialog_button_ok), listener) == null) {
                listener.onClick();
            }
        }
        catch (OutOfMemoryError e){
            e.printStackTrace();
            finishWithError();
        }
        catch (NullPointerException e){
            e.printStackTrace();
            finishWithError();
        }
        catch (Resources.NotFoundException e){
            e.printStackTrace();
            finishWithError();
        }
        catch (InflateException e){
            e.printStackTrace();
            finishWithError();
        }
        return;
    }

    /**
     * Fills the editor after authorization. Callers reach it only outside sign-in-only mode,
     * because it needs the layout from onCreate. isRotate with no title yet means only the layout
     * is set again and kept hidden.
     */
    final void showTweetView(String screenName, boolean isRotate) {
        
        if (isRotate && this.titleView == null) {
            setContentView(contentView);
            contentView.setVisibility(View.INVISIBLE);
            return;
        }
        
        messageInput = (EditText)findViewById(R.id.twitter_message);
        messageInput.setGravity(Gravity.LEFT);
        // Prefilled only when empty, so a later call keeps what the user typed; the text goes
        // after a single leading space.
        if (messageInput.getText().length() == 0){
            if (initialMessage != null){
                messageInput.append(" ");
                messageInput.append(initialMessage);
            }
            else {
                messageInput.append(" " + getResources().getString(R.string.tweet_initial_text));
            }
        }
        messageInput.setSelection(0, messageInput.getText().length());
        // The cursor goes before the first '#', or before the space just in front of it. For "
        // hello #tag" the '#' is at index 7 and index 6 is a space, so the cursor lands at 6. With
        // no '#' the cursor goes to the start.
        int start = messageInput.getText().toString().indexOf('#');
        if (start != -1){
            if ((start - 1) >= 0){
                if (messageInput.getText().toString().charAt(start - 1) == ' '){
                    messageInput.setSelection(start - 1);
                }
                else {
                    messageInput.setSelection(start);
                }
            }
            else {
                // A '#' at index 0 has nothing before it, so the cursor is placed on it.
                messageInput.setSelection(start);
            }
        }
        else {
            messageInput.setSelection(0);
        }
            
        // Registers TwitterClientActivity$3, which recomputes the counter and the post button's
        // state on each edit.
        messageInput.addTextChangedListener(new TwitterClientActivity$3(this));
        
        postButton = (Button)findViewById(R.id.twitter_post);
        postButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.twitter_title);
        // The title format is filled with the screen name. The empty name passed from
        // onConfigurationChanged never gets here, because that call returns early above.
        titleView.setText(String.format(getString(R.string.twitter_title_format), screenName));
        countView = (TextView)findViewById(R.id.twitter_count);
        // Shows the count before any edit, which is 140 minus the length of the prefilled text.
        countView.setText(Integer.toString(getRemainingCharCount()));
        // Makes the layout that onCreate hid visible now that it is filled.
        contentView.setVisibility(View.VISIBLE);
        return;
    }

    /**
     * Counts Unicode code points, not chars, so a character written as a surrogate pair counts
     * once. "hi" leaves 138, and a negative result means the text is over the limit.
     */
    final int getRemainingCharCount() {
        return 140 - messageInput.getText().toString().codePointCount(0, messageInput.getText().length());
    }

    /**
     * Calls enableAuthPending on the application before closing. Every error caught in this screen
     * and its tasks ends here.
     */
    final void finishWithError() {
        ((PBApplication)getApplication()).enableAuthPending();
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK starts the token fetch in TwitterClientActivity$8; any other result is
        // reported as a cancelled sign-in and closes the activity.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            progressTask = new TwitterClientActivity$8(this, this, data);
            progressTask.execute(new Void[]{null});
        } else {
            try {
                Toast.makeText(this, R.string.twitter_message_auth_cancel, Toast.LENGTH_SHORT).show();
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
                finishWithError();
                // The return keeps finish from running again after finishWithError has already
                // closed the activity.
                return;
            }
            catch (NullPointerException e){
                    e.printStackTrace();
                    finishWithError();
                    return;
            }
            catch (Resources.NotFoundException e){
                    e.printStackTrace();
                    finishWithError();
                    return;
            }
            catch (InflateException e){
                    e.printStackTrace();
                    finishWithError();
                    return;
            }
            this.finish();
        }
        return;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public void onClick(View view) {
        // Only the post button is registered with this listener, in showTweetView.
        if (postButton.equals(view)) {
            // Without a token the invalid-token toast is shown and the editor stays open.
            if (twitterUtil.isAuthorized()) {
                // Stored in progressTask so onPause can cancel it.
                progressTask = new TwitterClientActivity$2(this, this);
                progressTask.execute(new Void[]{null});
            } else {
                try {
                    Toast.makeText(this, R.string.twitter_message_invalid_token, Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                    finishWithError();
                } catch (NullPointerException e){
                    e.printStackTrace();
                    finishWithError();
                } catch (Resources.NotFoundException e){
                    e.printStackTrace();
                    finishWithError();
                } catch (InflateException e){
                    e.printStackTrace();
                    finishWithError();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // True only in normal mode while authorization is still running, before the editor is
        // filled. In that case the layout is set again and stays hidden.
        if (titleView == null && contentView != null) {
            showTweetView("", true);
        }
        return;
    }

    @Override
   	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PBApplication publisApplication = (PBApplication)getApplication();
        NetworkConnection networkConnection = publisApplication.getNetworkConnection();
        
        // The data extra equal to signin_only selects sign-in-only mode; the message extra
        // supplies the starting tweet text.
        if (getIntent().getExtras() != null) {
            String signedInOnly = getIntent().getExtras().getString("data");
            if (signedInOnly != null && signedInOnly.equals("signin_only")){
                this.signInOnly = true;
            }
            
            String msg = getIntent().getExtras().getString("message");
            if (msg != null) {
                this.initialMessage = msg;
            }
        }
        // In normal mode the editor layout is inflated and set hidden right away; showTweetView
        // fills it and makes it visible after authorization.
        if (this.signInOnly == false) {
            WindowUtil.setFullScreen(getWindow(), true);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            contentView = getLayoutInflater().inflate(R.layout.twitter_client, null);
            setContentView(contentView);
            contentView.setVisibility(View.INVISIBLE);
        }
        twitterUtil = new TwitterUtil(this, ready);
        twitterUtil.setNetworkConnection(networkConnection);
        // The login dialog is needed only when TwitterUtil holds no token yet.
        boolean needsDialog = true;
        if (twitterUtil == null || twitterUtil.isAuthorized()) {
            needsDialog = false;
        }
        if (needsDialog) {
            userNameInput = new EditText(this);
            userNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            userNameInput.setHint(getText(R.string.twitter_dialog_edittext_login_username));
            passwordInput = new EditText(this);
            // Two extra input-type flags are ORed into the default, and the transformation method
            // set below masks the typed text.
            passwordInput.setInputType(passwordInput.getInputType() | 524288 | 128);
            passwordInput.setHint(getText(R.string.twitter_dialog_edittext_login_password));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(1);
            layout.addView(userNameInput);
            layout.addView(passwordInput);
            // The login button starts the auth task. The negative button and a cancel both show a
            // toast and finish, and the key listener consumes key code 84.
            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
            				.setMessage(getText(R.string.twitter_dialog_message_login))
                            .setCancelable(true)
                            .setView(layout)
                            .setPositiveButton(getText(R.string.twitter_dialog_button_login),
                                new TwitterClientActivity$6(this))
                            .setNegativeButton(getText(R.string.twitter_dialog_button_cancel),
                                new TwitterClientActivity$7(this))
                            .setOnCancelListener(new TwitterClientActivity$5(this))
                            .setOnKeyListener(new TwitterClientActivity$4(this))
                            .create();
            
            try{
                // registerDialog runs only if show succeeds; if show throws, finishWithError has
                // already closed the activity.
                dialog.show();
                MGDialogManager.registerDialog(dialog, this);                
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
                finishWithError();
            }
            catch (NullPointerException e){
                e.printStackTrace();
                finishWithError();
            }
            catch (Resources.NotFoundException e){
                e.printStackTrace();
                finishWithError();
            }
            catch (InflateException e){
                e.printStackTrace();
                finishWithError();
            }
            
            // Set even when showing failed; it tells the auth task that the user came through the
            // login dialog.
            loginDialogShown = true;
        } else {
            // Already authorized: the task skips the login call and goes straight to reading the
            // screen name.
            startAuthTask();
        }
        // Keeps the soft keyboard hidden at start and resizes the window when the keyboard
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // After cancel, the task ends in onCancelled instead of onPostExecute, so no result dialog
        // or toast follows once the screen is left.
        if (progressTask != null) {
            progressTask.cancel(true);    
        }
        // The change broadcast is sent only when the screen is paused without finishing.
        if (viewerActive && !isFinishing()) {
            ViewerUtil.sendOnChangeBroadcast(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewerActive) {
            ViewerUtil.sendRestartRenderingBroadcast(this);
        }
        viewerActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
