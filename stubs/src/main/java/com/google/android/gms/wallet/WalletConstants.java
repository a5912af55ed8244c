// Stand-in for Google Pay's WalletConstants (billing, not served): the environment names.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
