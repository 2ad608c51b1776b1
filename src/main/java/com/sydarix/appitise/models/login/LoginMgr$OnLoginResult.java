package com.sydarix.appitise.models.login;

/**
 * Callback for the result of a login attempt
 */
public interface LoginMgr$OnLoginResult {

    /**
     * The login attempt succeeded
     *
     */
    void onSuccess();

    /**
     * The login attempt failed
     */
    void onFailure();

}
