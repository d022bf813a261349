/*
 * Default login fragment: no blur background, and only the YAMMER social endpoint is allowed.
 */
package com.syreno.nextinit.login;

import com.syreno.nextinit.helpers.EventTrackingHelper;

import java.util.ArrayList;

public class LoginFragment extends LoginBaseFragment
{

    @Override
    protected boolean useNextinitBlurBackground()
    {
        return false;
    }

    @Override
    protected ArrayList< EventTrackingHelper.LoginHelper.LoginEndpoint > allowedSocialNetworks()
    {
        ArrayList< EventTrackingHelper.LoginHelper.LoginEndpoint > allowed = new ArrayList<>();
        allowed.add( EventTrackingHelper.LoginHelper.LoginEndpoint.YAMMER );
        return allowed;
    }
}
