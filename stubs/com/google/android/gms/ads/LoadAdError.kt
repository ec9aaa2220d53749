// Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here (see README).
package com.google.android.gms.ads

class LoadAdError : AdError()
