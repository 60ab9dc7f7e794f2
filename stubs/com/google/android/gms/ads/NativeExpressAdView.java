// Stand-in for AdMob's native ad view (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public class NativeExpressAdView {
}
