// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads;
import java.util.List;
public class RequestConfiguration { public static class Builder { public Builder setTestDeviceIds(List<String> l) { return this; } public RequestConfiguration build() { return new RequestConfiguration(); } } }
