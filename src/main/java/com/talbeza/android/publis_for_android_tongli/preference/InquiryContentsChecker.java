package com.talbeza.android.publis_for_android_tongli.preference;

/**
 * お問い合わせ内容のチェックを行うクラスの抽象クラスです。
 */
abstract class InquiryContentsChecker {
	/** 文字列形式が問題ない場合の保持先 */
	private String text;
	/** #checkContents()のチェック内容が問題ないか */
	protected Result result;
	/** 表示するエラーのリソースID */
	int errorMessageId;
	
	public enum Result{OKAY, ERROR}

	/**
	 * 文字列のチェックを行います。
	 * コンストラクタ内で必ず行なわれるので#getResult()にはすぐ値が入っています。
	 * 
	 * @param inputVal 検証する文字列
	 */
	public InquiryContentsChecker(String inputVal){
		// Runs from this constructor before subclass fields are initialised, so overrides must not
		// rely on subclass state.
		result = checkContents(inputVal);
		
		// Text is kept only on OKAY and stays null on ERROR.
		if(result == Result.OKAY){
			text = inputVal;
		}
	}
	
	/**
	 * 値の検証を行います。
	 * 
	 * @param inputVal 検証する文字列
	 * @return 検証結果
	 */
	protected abstract Result checkContents(String inputVal);
	
	/** 
	 * 検証結果を返します。
	 * 
	 * @return 検証結果
	 */
	public final Result getResult(){
		return result;
	}
	
	/**
	 * 検証にNGだった場合、その理由を返します。
	 * 
	 * @return エラーメッセージのリソースID
	 */
	public final int getErrorId(){
		// Stays 0 unless checkContents sets it, so it is meaningful only when the result is ERROR.
		return errorMessageId;
	}
}
