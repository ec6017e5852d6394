/*
 * Keys for the manager's per-type worker threads. Each constant's name is also used as its
 * thread's name.
 */
package com.talbeza.android.publis_for_android_tongli.common;

enum MGTaskManager$TaskType
{
	AUTH, ADD_USER, GET_CONTENTS_LIST, CHECK_ORDER, LOOK_INSIDE_ORDER, DOWNLOAD, LOAD_COMBINDED_JAR_CONTENTS, LOAD_JAR_CONTENTS, CREATE_NONCE, VERIFY_RECEIPT;

	private MGTaskManager$TaskType() {
	}
}
