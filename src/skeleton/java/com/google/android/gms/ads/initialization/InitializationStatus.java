// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads.initialization;
public interface InitializationStatus {}
