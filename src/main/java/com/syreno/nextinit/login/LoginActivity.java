package com.syreno.nextinit.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.framework.library.util.Functions;
import com.squareup.otto.Subscribe;
import com.syreno.nextinit.NextinitPhotoEventNotifierBaseActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.create.NextinitCreatingNextinitFragment;
import com.syreno.nextinit.events.NXTVersionCheckedEvent;
import com.syreno.nextinit.helpers.GooglePlayServicesHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.managers.NXTURLSchemeActionManager;
import com.syreno.nextinit.managers.NXTVersionManager;
import com.syreno.nextinit.pushnotifications.NXTNotificationManager;
import com.syreno.nextinit.sociallogin.SocialLoginManager;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts the login flow: a login fragment in android.R.id.content, with further login screens
 * pushed on the back stack above it.
 */
public class LoginActivity extends NextinitPhotoEventNotifierBaseActivity
{

    /**
     * Bundle key for the login fragment instance stored in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String FRAGMENT_SAVE_NAME = "FRAGMENT_SAVE_NAME";

    /**
     * Entries with this name are popped along with the screen above them when going back, so the
     * webview is not shown again.
     */
    public static final String WEBVIEW_LOGIN_BACKSTACK_NAME = "login:" + LoginWebviewFragment.class.getName();
    /**
     * When this name is on top of the back stack, going back empties the whole stack and returns
     * to the login fragment.
     */
    public static final String CREATE_NEXTINIT_BACKSTACK_NAME = "NextinitCreated" + NextinitCreatingNextinitFragment.class.getName();
    LoginBaseFragment loginFragment;

    private boolean wantsToSaveStatus;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {

        super.onCreate( savedInstanceState );
        useDefaultColorForTintActionBar = true;

        ActionBar ab = getSupportActionBar();
        if ( ab != null )
        {
            ab.setDisplayOptions( ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE );
        }

        Fabric.with( this, new Crashlytics() );

        GooglePlayServicesHelper.checkServices( getApplication(), this );

        // On recreation the fragment manager has already restored its fragments, so only the saved
        // reference is fetched and nothing is committed again.
        if ( (savedInstanceState != null) )
        {
            this.loginFragment = ( LoginBaseFragment ) getSupportFragmentManager().getFragment( savedInstanceState, FRAGMENT_SAVE_NAME );
        }
        else
        {
            // Clear all push notifications
            NXTNotificationManager.getSingleton().clearNotificationMessages( getApplication(), true );

            // Handle a NXT url scheme url if started from a deep link
            NXTURLSchemeActionManager.handleIntent( getIntent() );

            // Check if the app is started from a notification
            NXTNotificationManager.checkIfActivityStartedFromNotification( getApplication(), getIntent().getExtras() );

            // No login fragment is added unless the check returns true, so the activity can be
            // left with an empty content area.
            if ( GooglePlayServicesHelper.checkServices( getApplicationContext(), this ) )
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                // The login fragment class may be overridden through a string resource
                String className = getString( R.string.fragment_login_class );
                // A class that cannot be found, is not a LoginBaseFragment, or has no public
                // no-arg constructor is ignored, and the default LoginFragment is used instead.
                if ( className != null && className.trim().length() != 0 )
                {
                    try
                    {
                        final Class< LoginBaseFragment > baseClass = LoginBaseFragment.class;
                        Class< ? > fragmentLoginClass = Class.forName( className );
                        if ( baseClass.isAssignableFrom( fragmentLoginClass ) )
                        {
                            loginFragment = ( LoginBaseFragment ) fragmentLoginClass.getConstructor().newInstance();
                        }
                    }
                    catch ( Exception e )
                    {
                    }
                }

                if ( loginFragment == null )
                {
                    loginFragment = new LoginFragment();
                }

                // The tag is always LoginFragment's class name, even for a replacement class,
                // because the back stack listener looks the fragment up by that tag.
                ft.replace( android.R.id.content, loginFragment, LoginFragment.class.getName() );
                ft.commit();

            }
        }
        // The version check of onResume runs on the login fragment, so connections open without a stored session too.
        setErrorFragment( loginFragment );

        // Shows the up arrow while anything is on the back stack. Once the stack is empty, it
        // restores the title and re-runs onResume on the login fragment.
        getSupportFragmentManager().addOnBackStackChangedListener( new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                int stackHeight = getSupportFragmentManager().getBackStackEntryCount();
                ActionBar ab = getSupportActionBar();
                if ( ab != null )
                {
                    if ( stackHeight > 0 )
                    {
                        ab.setHomeButtonEnabled( true );
                        ab.setDisplayHomeAsUpEnabled( true );
                    }
                    else
                    {
                        ab.setDisplayHomeAsUpEnabled( false );
                        ab.setDisplayShowHomeEnabled( false );
                        ab.setTitle( R.string.app_name );
                        Fragment f = getSupportFragmentManager().findFragmentByTag( LoginFragment.class.getName() );
                        if ( f != null )
                        {
                            f.onResume();
                            Functions.hideKeyboard( LoginActivity.this, f.getView() );
                        }
                    }
                }
            }
        } );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reset on every resume, so a save is kept only if something asks for it after this point.
        wantsToSaveStatus = false;
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Unless a save was requested, the activity finishes instead of keeping state, so it is
        // not restored later in the middle of a login step.
        if ( wantsToSaveStatus )
        {
            getSupportFragmentManager().putFragment( outState, FRAGMENT_SAVE_NAME, loginFragment );
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        SocialLoginManager.getSingleton().handleActivityResult( requestCode, resultCode, data );
    }

    @Override
    protected void onDestroy()
    {
        // Social accounts are signed out whenever this activity is destroyed, including when it
        // finishes on save.
        SocialLoginManager.getSingleton().logoutFromAllAccounts();
        super.onDestroy();
    }

    @Subscribe
    public void onVersionChecked( NXTVersionCheckedEvent event )
    {
        // Covers the case where the version check finishes after the splash animation: all three
        // conditions must hold before moving on to the legal screen.
        if ( loginFragment != null && loginFragment.hasAnimationEnded() && !TextUtils.isEmpty( SharedPreferencesManager.getCookieJSessionId() )
                && NXTVersionManager.sharedManager().isVersionChecked() )
        {
            IntentHelper.launchLegalActivity( LoginActivity.this, true );
        }
    }

    @Override
    public void onBackPressed()
    {
        if ( popBackStackFragment() )
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = false;

        switch ( item.getItemId() )
        {
            case android.R.id.home:
                // If nothing was popped, control falls through to the default case so the
                // superclass handles the item.
                if ( popBackStackFragment() )
                {
                    return true;
                }

            default:
                handled = super.onOptionsItemSelected( item );
        }
        return handled;
    }

    /**
     * Pops the top back stack entry immediately and returns false only when the stack was already
     * empty. For example, with a stack of [login, webview, native], one pop removes native, and
     * because webview is now on top it is popped too, leaving [login].
     */
    private boolean popBackStackFragment()
    {
        boolean popped = true;
        FragmentManager.BackStackEntry entry;
        Fragment fragment;
        int numFragments = getSupportFragmentManager().getBackStackEntryCount();
        if ( numFragments > 0 )
        {
            // always execute the pop immediate
            entry = getSupportFragmentManager().getBackStackEntryAt( numFragments - 1 );
            // The create-flow entry clears every entry, not just the top one.
            if ( CREATE_NEXTINIT_BACKSTACK_NAME.equals( entry.getName() ) )
            {
                getSupportFragmentManager().popBackStackImmediate( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
            }
            else
            {
                getSupportFragmentManager().popBackStackImmediate();
                if ( --numFragments > 0 )
                {
                    entry = getSupportFragmentManager().getBackStackEntryAt( numFragments - 1 );
                    if ( WEBVIEW_LOGIN_BACKSTACK_NAME.equals( entry.getName() ) )
                    {
                        // We should pop the webview fragement too if we came from an native fragment
                        if ( numFragments > 0 )
                        {
                            fragment = getSupportFragmentManager().findFragmentById( entry.getId() );
                            getSupportFragmentManager().popBackStackImmediate();
                            numFragments--;
                        }
                        // We shall get the new top
                    }
                    // The newly exposed top fragment does not get onResume from a pop of added
                    // fragments, so it is called here by hand.
                    if ( numFragments > 0 )
                    {
                        entry = getSupportFragmentManager().getBackStackEntryAt( numFragments - 1 );
                        fragment = getSupportFragmentManager().findFragmentById( entry.getId() );
                        if ( fragment == null )
                        {
                            // Falls back to the tag because entries are added with the fragment's
                            // class name as both the tag and the back stack name.
                            fragment = getSupportFragmentManager().findFragmentByTag( entry.getName() );
                        }

                        if ( fragment != null )
                        {
                            fragment.onResume();
                            Functions.hideKeyboard( LoginActivity.this, fragment.getView() );
                        }
                    }
                }
            }
        }
        else
        {
            popped = false;
        }
        return popped;
    }

    public boolean isWantsToSaveStatus()
    {
        return wantsToSaveStatus;
    }

    public void setWantsToSaveStatus( boolean wantsToSaveStatus )
    {
        this.wantsToSaveStatus = wantsToSaveStatus;
    }

}
