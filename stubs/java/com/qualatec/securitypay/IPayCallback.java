package com.qualatec.securitypay;

/** Stand-in for the billing SDK's pay result callback. */
public interface IPayCallback {
	void onPayCallback(int code, String msg, String orderNumber);
}
