/*
 * Abstract splash and login screen. Its view plays icon and title animations and wires two
 * buttons. When the icon animation ends, it goes to the legal activity if a session cookie is
 * stored and the version is checked, or starts a version check if not. With no cookie it handles a
 * pending deep link and animates the buttons in. Subclasses decide the blur background and the
 * allowed social endpoints, and these are written to SharedPreferencesManager on each resume.
 * Button clicks add a NewLoginOrCreateFragment on the back stack.
 */
package com.syreno.nextinit.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.managers.NXTURLSchemeActionManager;
import com.syreno.nextinit.managers.NXTVersionManager;
import com.syreno.nextinit.util.Constants;
import com.syreno.nextinit.util.Utils;

import java.util.ArrayList;

public abstract class LoginBaseFragment extends NextinitBaseFragment
{

    /**
     * Assigned only when the subclass asks for the blur background.
     */
    private View blurredBG;
    private View buttonsContainer;
    /**
     * Null until the icon animation ends with no session cookie. The shared listener tells
     * animations apart by identity.
     */
    private Animation buttonsContainerAnimation;
    private View iconImage;
    private Animation splashIconAnimation;
    /**
     * Set once the icon animation ends and never reset; read by LoginActivity.onVersionChecked.
     */
    private boolean animationEnded = false;

    public boolean hasAnimationEnded()
    {
        return animationEnded;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        ActionBar ab = getSupportActionBar();
        if ( ab != null )
        {
            ab.setDisplayHomeAsUpEnabled( false );
            ab.setDisplayShowHomeEnabled( false );
            ab.setDisplayShowTitleEnabled( true );
            ab.setTitle( R.string.app_name );
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, including the onResume calls LoginActivity makes directly after
        // pops.
        loadLoginPersonalizationValues();

    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate( R.layout.fragment_login, container, false );

        v.findViewById( R.id.button_login ).setOnClickListener( loginClickListener );
        v.findViewById( R.id.button_create_nextinit ).setOnClickListener( loginClickListener );

        if ( useNextinitBlurBackground() )
        {
            blurredBG = v.findViewById( R.id.blurred_bg );
            Utils.addTiledBlurBackgroundToView( blurredBG, getActivity() );
        }

        loadErrorView( v );

        buttonsContainer = v.findViewById( R.id.splash_buttons );
        iconImage = v.findViewById( R.id.splash_icon_image );
        splashIconAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.splash_icon_image_animation );
        // The same listener serves the button animation later and tells the two apart by object
        // identity.
        splashIconAnimation.setAnimationListener( animationListener );
        iconImage.startAnimation( splashIconAnimation );

        View view = v.findViewById( R.id.splash_icon_title );
        Animation animation = AnimationUtils.loadAnimation( getActivity(), R.anim.splash_icon_title_animation );
        view.startAnimation( animation );

        return v;
    }

    private void loadLoginPersonalizationValues()
    {
        SharedPreferencesManager.setMakeBlurBackGround( useNextinitBlurBackground() );
        ArrayList< String > allowedSocialNetworks = new ArrayList<>();
        // Each endpoint is stored as its string value. An empty list from the subclass stores an
        // empty list.
        for ( EventTrackingHelper.LoginHelper.LoginEndpoint socialNetworkEndPoint : allowedSocialNetworks() )
        {
            allowedSocialNetworks.add( socialNetworkEndPoint.getEndPointValue() );
        }
        SharedPreferencesManager.putAllowedSocialNetworks( allowedSocialNetworks );
    }

    protected abstract ArrayList< EventTrackingHelper.LoginHelper.LoginEndpoint > allowedSocialNetworks();

    private View.OnClickListener loginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {

            NextinitBaseFragment nxtFragment = null;
            Bundle args = new Bundle();
            // Both buttons open NewLoginOrCreateFragment and differ in title and type. Only the
            // login path passes the makeBlur flag.
            if ( v.getId() == R.id.button_login )
            {
                nxtFragment = new NewLoginOrCreateFragment();
                args.putString( "extra_param_title", getResources().getString( R.string._login_label ) );
                args.putSerializable( "extra_param_type", Constants.LOGIN_TYPE.LOGIN );

                args.putBoolean( "makeBlur", SharedPreferencesManager.makeBlurBackGround() );
            }
            else if ( v.getId() == R.id.button_create_nextinit )
            {

                nxtFragment = new NewLoginOrCreateFragment();
                args.putString( "extra_param_title", getResources().getString( R.string._create_nextinit_text ) );
                args.putSerializable( "extra_param_type", Constants.LOGIN_TYPE.CREATE );

            }
            // Clicks on any other view leave nxtFragment null and do nothing.
            if ( nxtFragment != null )
            {
                nxtFragment.setArguments( args );
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Enter and exit animations, then the ones used when the entry is popped.
                ft.setCustomAnimations( R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right );
                // add rather than replace keeps the login fragment underneath. The class name is
                // both tag and back stack name, which LoginActivity's tag fallback depends on.
                ft.add( android.R.id.content, nxtFragment, nxtFragment.getClass().getName() );
                ft.addToBackStack( nxtFragment.getClass().getName() );
                ft.commit();
            }
        }
    };

    protected abstract boolean useNextinitBlurBackground();

    Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart( Animation animation )
        {
            // The animation can finish after the fragment is detached; both callbacks then return
            // early.
            if ( getActivity() == null )
            {
                return;
            }

            if ( animation == buttonsContainerAnimation )
            {
                // The buttons become visible only when their own animation starts.
                buttonsContainer.setVisibility( View.VISIBLE );
            }
        }

        @Override
        public void onAnimationEnd( Animation animation )
        {
            if ( getActivity() == null )
            {
                return;
            }

            // Only the icon animation drives navigation; the title and button animations end
            // without effect.
            if ( animation == splashIconAnimation )
            {
                animationEnded = true;

                // verificar se nao existe um cookie de sessao para nao mostrar o welcome
                // se existe mandar para legalactivit
                if ( !TextUtils.isEmpty( SharedPreferencesManager.getCookieJSessionId() ) )
                {
                    if ( NXTVersionManager.sharedManager().isVersionChecked() )
                    {
                        IntentHelper.launchLegalActivity( getActivity(), true );

                    }
                    else
                    {
                        // The version check is started with this fragment.
                        // LoginActivity.onVersionChecked later launches the legal activity under
                        // the same conditions.
                        NXTVersionManager.sharedManager().checkVersion( LoginBaseFragment.this, true );
                    }

                }
                else
                {
                    //chek for deeplink
                    NXTURLSchemeActionManager.handleAction( getActivity() );
                    // Loaded here so that onAnimationStart can match it by identity when it
                    // begins.
                    buttonsContainerAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.splash_buttons_animation );
                    buttonsContainerAnimation.setAnimationListener( animationListener );
                    buttonsContainer.startAnimation( buttonsContainerAnimation );

                    AlphaAnimation fadeIn = new AlphaAnimation( 0.0f, 1.0f );
                    fadeIn.setDuration( buttonsContainerAnimation.getDuration() );
                    fadeIn.setFillAfter( true );
                }
            }
        }

        @Override
        public void onAnimationRepeat( Animation animation )
        {

        }
    };
}
