/*
 * Wraps Twitter4J for OAuth sign-in, posting, and reading the screen name, and keeps the access
 * token and an "available" status flag in the publis_twitter_pref SharedPreferences. With
 * hasNetwork true the constructor builds a consumer-keyed client and fetches a request token;
 * fetchAccessToken must later be called on the same instance to trade it for an access token.
 * authorizeWithToken instead builds its own client from a given token pair. tweet and
 * getScreenName rebuild a client from the saved token on every call. Network methods record their
 * outcome in lastErrorCode, read back with getErrorCode: 0 for success, a negative code from
 * mapStatusCode, or -2 for no network when a NetworkConnection is set.
 */
package com.talbeza.android.publis_for_android_tongli.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbeza.android.publis_for_android_tongli.R;
import com.talbeza.android.publis_for_android_tongli.common.NetworkConnection;

import java.util.concurrent.atomic.AtomicInteger;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.http.OAuthAuthorization;
import twitter4j.http.RequestToken;

/** 
 * Twitter4Jを使ったOAuth認証とツイートを行うユーティリティクラスです。
 */
class TwitterUtil {

    private SharedPreferences prefs;
    private Context context;

    /**
     * Null when constructed with hasNetwork false, so fetchAccessToken needs an instance built
     * with true or one that has run authorizeWithToken.
     */
    private Twitter twitter;
    /**
     * Cached copy of the saved "status" value; isAuthorized reads only this cache, which is set in
     * the constructor and refreshed in saveAccessToken.
     */
    private String status;
    /**
     * Request token from the constructor, exchanged by fetchAccessToken; it stays null if that
     * request failed.
     */
    private RequestToken requestToken;
    /**
     * While this is null, tweet, getScreenName and authorizeWithToken skip the availability check
     * and never report -2.
     */
    private NetworkConnection networkConnection = null;
    // Twitterにアクセスを行った際のエラーコード
    private AtomicInteger lastErrorCode = new AtomicInteger();

    /**
     * 指定したコンテキストに対するTwitter API経由でのツイート操作のためのインタフェースを構築します。
     * hasNetworkがtrueの場合、OAuthのリクエストトークンを取得し、その結果をエラーコードとして保持します。
     *
     * @param context TwitterUtilを使用したいコンテキスト
     */
    public TwitterUtil(Context context, boolean hasNetwork){
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("publis_twitter_pref", 0);
        if(prefs != null){
            // A missing status reads as the empty string, which isAuthorized treats as not signed
            // in.
            status = prefs.getString("status", "");
        }
        if ( hasNetwork ) {
            twitter = new TwitterFactory().getOAuthAuthorizedInstance(
                this.context.getResources().getString(R.string.twitter_consumer_key),
                this.context.getResources().getString(R.string.twitter_consumer_secret));
            int errorCode = 0;
            try{
                // TwitterSignIn lets the WebView load this same callback address and ignores load
                // errors on it.
                requestToken = twitter.getOAuthRequestToken(this.context.getResources().getString(R.string.twitter_callback_url));
            }catch(TwitterException twitterException){
                Log.e("PUBLIS", "error token ?" + twitterException.getLocalizedMessage());				
                errorCode = mapStatusCode(twitterException.getStatusCode());
            }
            // Stores 0 on success or the mapped failure code; for example, a status code of 3
            // gives -3.
            setErrorCode(errorCode);
        }
    }

    /**
     * Twitterを使ったアクセスのエラーコードを保持します。
     *
     * @param errorCode 保持したいエラーコード
     */
    private void setErrorCode(int errorCode) {
        lastErrorCode.set(errorCode);
    }

    /**
     * Twitterアプリ認証用のアクセストークンを保持します。<br>
     *
     * @param accessToken Twitterアプリ認証用アクセストークン
     */
    private void saveAccessToken(AccessToken accessToken){
        // A null token, as after a failed exchange, leaves the preferences and the cached status
        // unchanged.
        if(accessToken != null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("oauth_token", accessToken.getToken());
            editor.putString("oauth_token_secret", accessToken.getTokenSecret());
            editor.putString("status", "available");
            editor.commit();
            // After commit this re-read returns "available", which makes isAuthorized true.
            status = prefs.getString("status", "");
        }
    }

    /** 
     * Twitter4Jが返すステータスコードをアプリ内のエラーコードに変換します。
     * 
     * @param twitterStatusCode Twitterが返すステータスコード
     * @return 変換後のエラーコード
     */
    private static int mapStatusCode(int twitterStatusCode){
        // Codes 0 to 10 map to fixed app codes, for example 1 gives -4 and 5 gives -9, and any
        // other value such as 401 gives -12; -2 is never produced here and is left for the
        // no-network case.
        switch(twitterStatusCode){
            case 0:
                return 0;
            case 1:
                return -4;				
            case 2:
                return -1;
            case 3:
                return -3;
            case 4:
                return -5;
            case 5:
                return -9;
            case 6:
                return -6;
            case 7:
                return -10;
            case 8:
                return -8;
            case 9:
                return -7;
            case 10:
                return -11;
            default:
                return -12;
        }
    }

    /**
     * アプリ認証用アクセストークンを保持しているTwitterインスタンスを構築します。<br>
     *
     * @return アプリ認証用アクセストークンを保持しているTwitterインスタンス
     */
    private Twitter buildTwitter(){
        TwitterFactory factory = new TwitterFactory();
        String token = prefs.getString("oauth_token", "");
        String token_secret = prefs.getString("oauth_token_secret", "");
        Configuration conf = new ConfigurationBuilder().build();
        TwitterFactory twitterFactory = new TwitterFactory(conf);
        // Pairs the consumer key and secret from resources with the saved access token, making a
        // fresh client on each call instead of reusing the twitter field.
        Twitter twitter = twitterFactory.getInstance(new OAuthAuthorization(conf,
            this.context.getResources().getString(R.string.twitter_consumer_key),
            this.context.getResources().getString(R.string.twitter_consumer_secret),
            new AccessToken(token, token_secret)));

        return twitter;
    }

    /**
     * 指定した文字列をTwitterでツイートします。
     *
     * @param text 投稿したい文章
     * @return ツイートが成功していればツイートのステータス文字列、失敗していればnull
     */
    public final String tweet(String text) {
        String ret = null;

        // Empty text returns null before any request and leaves the last error code unchanged;
        // null text throws NullPointerException.
        if(text.length() == 0){
            return null;
        }

        if(networkConnection != null
            && !NetworkConnection.isNetworkAvailable(context)){
            setErrorCode(-2);
            return null;
        }
        Twitter t = this.buildTwitter();

        Status st;
        try {
            // A failure stores the mapped status code, while success resets the code to 0 and
            // returns the Status's toString.
            st = t.updateStatus(text);
        } catch (TwitterException e) {
            Log.e("PUBLIS", "error tweet?" + e.getLocalizedMessage());
            setErrorCode(mapStatusCode(e.getStatusCode()));				
            return null;
        }
        setErrorCode(0);		
        ret = st.toString();
        return ret;
    }

    /**
     * OAuthアクセストークンを取得し、保存します。
     * 結果は{@link #getErrorCode()}で取得でき、
     *　正常に保存されたとき{@link #isAuthorized()}はtrueを返します。
     */
    public final void fetchAccessToken() {
        AccessToken accessToken = null;
        int statusCode = 0;
        try{
            // Uses the request token from the constructor, which was issued to this same client.
            accessToken = twitter.getOAuthAccessToken(requestToken);
        }catch(TwitterException twitterException){
            Log.e("PUBLIS", "error token ?" + twitterException.getLocalizedMessage());				
            statusCode = mapStatusCode(twitterException.getStatusCode());				
        }
        setErrorCode(statusCode);
        // On failure accessToken is still null, so only the error code changes.
        saveAccessToken(accessToken);
    }

    /**
     * ネットワーク接続を行うインスタンスを設定します。
     *
     * @param networkConnection ネットワーク接続を行うインスタンス
     */
    public final void setNetworkConnection(NetworkConnection networkConnection) {
        this.networkConnection = networkConnection;
    }

    /**
     * アプリ認証を行います。<br>
     * @param token 正しいトークン文字列
     * @param tokenSecret 正しいトークンシークレット文字列
     */
    public final void authorizeWithToken(String token, String tokenSecret) {
        ConfigurationBuilder cb = new ConfigurationBuilder()
                .setOAuthConsumerKey(this.context.getResources().getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(this.context.getResources().getString(R.string.twitter_consumer_secret));
        TwitterFactory factory = new TwitterFactory(cb.build());
        // The client built from the given token pair replaces the field, so a later
        // fetchAccessToken on this instance uses it and not the constructor's client.
        twitter = factory.getInstance(token, tokenSecret);
        AccessToken accessToken = null;
        int statusCode = 0;
        try{
            // Reads the access token held by the client; on success it is saved and the status
            // becomes available.
            accessToken = twitter.getOAuthAccessToken();
        }catch(TwitterException twitterException) {
            Log.e("PUBLIS", "Error token is wrong:" + twitterException.getLocalizedMessage());
            statusCode = mapStatusCode(twitterException.getStatusCode());
        }
        setErrorCode(statusCode);
        saveAccessToken(accessToken);
        // The availability check runs after the save, so with no network -2 replaces the code the
        // call set, while a token already saved stays saved.
        if(networkConnection != null
            && !NetworkConnection.isNetworkAvailable(context)){
            setErrorCode(-2);
        }
    }

    /**
     * 保存済みのTwitterアプリ認証用アクセストークンを削除します。<br>
     */
    public final void clearAccessToken(){
        // Only the preferences change here; a TwitterUtil created afterwards reads no status and
        // reports not authorized.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("oauth_token");
        editor.remove("oauth_token_secret");
        editor.remove("status");
        editor.commit();
    }


    /**
     * Twitterアプリ認証済みかどうかをチェックします。
     *
     * @return 認証済みの場合true、いまだ認証を行っていない場合false
     */
    public final boolean isAuthorized(){
        // True only when the cached status equals "available", the value saveAccessToken writes.
        return (status != null && status.equals("available"));
    }

    /**
     * 認証済みのTwitterアカウントのscreen nameを返します。
     * @return 認証済みのTwitterアカウントのscreen name、もしくはunauthorizedの場合空文字列
     */
    public final String getScreenName(){
        // This check is skipped when no NetworkConnection has been set.
        if(networkConnection != null
            && !NetworkConnection.isNetworkAvailable(context)){
            setErrorCode(-2);
            return "";
        }

        String userName = "";
        // When not authorized, the empty string is returned without a request and the error code
        // stays as it was.
        if(isAuthorized()){
            try {
                Twitter t = this.buildTwitter();
                userName = t.getScreenName();
            } catch (TwitterException e) {
                Log.e("PUBLIS", "error get screen name ?" + e.getLocalizedMessage());
                setErrorCode(mapStatusCode(e.getStatusCode()));					
                return "";
            }
            setErrorCode(0);
        }
        return userName;		
    }

    /**
     * Twitterを使ったアクセスのエラーコードを取得します。
     * これを使用することで直近の操作の成否を判定することができます。
     *
     * @return 直近で行ったTwitterを使ったアクセスのエラーコード
     */
    public final int getErrorCode() {
        return lastErrorCode.get();
    }
}
