/*
 * Holds one remote task's outcome: a ResultStatus and an Account payload, which stays null unless
 * a task sets it on success.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

public class TaskResult {

	private ResultStatus status;

	private Account account;

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public void setStatus(ResultStatus status) {
		this.status = status;
	}

	public ResultStatus getStatus() {
		return status;
	}

}
