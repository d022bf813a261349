/*
 * Callbacks that a login provider or the manager uses to update the host screen: loading state,
 * messages and the final logged-in notice.
 */
package com.syreno.nextinit.sociallogin;

import com.syreno.nextinit.helpers.EventTrackingHelper.LoginHelper.LoginEndpoint;
import com.syreno.nextinit.util.Constants.LOGIN_TYPE;

public interface SocialLoginDelegateUI {
    void socialLoginHideLoading();
    void socialLoginShowLoading();
    void socialLoginShowMessage(String resultMessage);
    /**
     * mustSelectIdentity is true when the server asks the user to choose an identity.
     */
    void onLoggedIn(LoginEndpoint endPoint, LOGIN_TYPE type,boolean mustSelectIdentity);
}
