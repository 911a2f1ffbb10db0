// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
public class loadOnErrorAdCls {}
