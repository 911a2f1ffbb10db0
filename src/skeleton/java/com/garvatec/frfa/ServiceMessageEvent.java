// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
public class ServiceMessageEvent { public void setAppForeground(boolean b) {} public void setSuperSearch(boolean b) {} public void setSsButton(boolean b) {} public void setSsToast(boolean b) {} public void setSsNotification(boolean b) {} public void setEverySearch(boolean b) {} }
