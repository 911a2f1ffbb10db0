// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads.rewarded;
public interface RewardItem {}
