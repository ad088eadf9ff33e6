/*
 * Single no-argument callback that implementers run to react to a success.
 */
package com.pridalix.eleman;

public interface FirebaseOnSuccessCallback {
    void onSuccess();
}
