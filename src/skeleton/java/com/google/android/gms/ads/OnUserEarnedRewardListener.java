// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads;
import com.google.android.gms.ads.rewarded.RewardItem;
public interface OnUserEarnedRewardListener { void onUserEarnedReward(RewardItem r); }
