/*
 * Outcome codes that the remote tasks set on a TaskResult before its callback runs.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

public enum ResultStatus {

	SUCCESS,

	DUPLICATED_ENTITY,

	NOT_FOUND,

	UNAUTHORIZED,

	NETWORK_ERROR,

	INVALID_STATE,

	PERMISSION,

	NOT_VERIFIED_USER,

	SERVER_BUSY,

	NOT_ENOUGH,

	PARSE_ERROR,

	ERROR
}
