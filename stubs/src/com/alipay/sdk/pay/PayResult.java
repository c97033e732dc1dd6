/*
 * Stand-in for the Alipay SDK's PayResult (com.alipay.sdk.pay.PayResult): parses the answer that AlipayManager
 * hands back, "resultStatus={..};result={..};memo={..}".
 */
package com.alipay.sdk.pay;

public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// The memo part is dropped here; the SDK demo's PayResult also keeps it, with getMemo.
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		return part.startsWith(prefix) && part.endsWith("}")
				? part.substring(prefix.length(), part.length() - 1) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
