// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads;
import android.content.Context;
public class AdView extends android.view.ViewGroup { public AdView(Context c) { super(c); } protected void onLayout(boolean a, int b, int c, int d, int e) {} public void resume() {} public void pause() {} public void destroy() {} }
