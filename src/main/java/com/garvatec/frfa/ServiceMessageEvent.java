/*
 * Each setter fills one flag; fields that are never set stay null, and the getters pass that on as
 * is.
 */
package com.garvatec.frfa;

/**
 * The copy-to-search flags a screen posts through EventBus to CBWatcherService. A flag left unset
 * (null) keeps the value the service has.
 */
public class ServiceMessageEvent {
    /**
     * Unlike the other flags this one is primitive, so when unset it is false rather than null.
     */
    private boolean appForeground;
    /**
     * Boxed so each can stay null; the setters take primitives, so once a flag is set it can't be
     * put back to null on the same event.
     */
    private Boolean superSearch, ssButton, ssToast, ssNotification, everySearch;

    public void setAppForeground(boolean appForeground) {
        this.appForeground = appForeground;
    }

    public void setSuperSearch(boolean superSearch) {
        this.superSearch = superSearch;
    }

    public void setSsButton(boolean ssButton) {
        this.ssButton = ssButton;
    }

    public void setSsToast(boolean ssToast) {
        this.ssToast = ssToast;
    }

    public void setSsNotification(boolean ssNotification) {
        this.ssNotification = ssNotification;
    }

    public void setEverySearch(boolean everySearch) {
        this.everySearch = everySearch;
    }

    public Boolean getSuperSearch() {
        return superSearch;
    }

    public Boolean getSsButton() {
        return ssButton;
    }

    public Boolean getSsToast() {
        return ssToast;
    }

    public Boolean getSsNotification() {
        return ssNotification;
    }

    public Boolean getEverySearch() {
        return everySearch;
    }
}
