// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.app.Activity; import android.widget.LinearLayout; import com.google.android.ads.nativetemplates.TemplateView;
public class LoadNextAd { public LoadNextAd(int o, Activity a, LinearLayout l, TemplateView t) {} public void onResume() {} public void onPause() {} public void onDestroy() {} }
