// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
public class HttpHandler { public String makeServiceCall(String url) { return null; } }
