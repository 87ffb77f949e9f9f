package com.qualatec.securitypay;

/** Stand-in for the billing SDK's exit screen callback. */
public interface IExitCallback {
	void onConfirmExit();

	void onCancelExit();
}
