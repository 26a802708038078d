// Stand-in for the result class of Google's in-app billing helper (IabHelper sample, util package);
// billing is a Play Store service that is not rebuilt here.
package com.fenrenix.webeecamtrial.InAppPurchase.util;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Raw code here, not Google's response description.
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
