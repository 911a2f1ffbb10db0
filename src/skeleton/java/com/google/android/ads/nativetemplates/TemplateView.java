// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.ads.nativetemplates;
import android.content.Context; import android.util.AttributeSet;
public class TemplateView extends android.widget.FrameLayout { public TemplateView(Context c, AttributeSet a) { super(c, a); } }
