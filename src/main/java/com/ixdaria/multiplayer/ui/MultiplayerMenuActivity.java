package com.ixdaria.multiplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.dependencies.DependencyInjector;

/**
 * Hosts a full-screen activity that will show as a modal to the user
 */
public class MultiplayerMenuActivity extends AstarActivity
{
    /**
     * This key is also read by MultiplayerMenuFragment.onAttach, so both sides must use the same
     * name.
     */
    protected static final String FragmentArgumentsKey = "com.ixdaria.multiplayer.ui.MenuFragmentArguments";
    /**
     * Holds the fully qualified fragment class name, which onCreate instantiates by reflection.
     */
    private static final String MenuFragmentClassKey = "com.ixdaria.multiplayer.ui.MenuFragmentClass";

    MultiplayerNavController multiplayerNavController;
    MultiplayerActivityResultHandler multiplayerActivityResultHandler;

    /**
     * Show a MultiplayerMenuActivity with the specified fragment and arguments
     *
     * @param fragmentClass     Fragment instantiated to show in the activity
     * @param arguments         Arguments to pass to the fragment, if any
     * @param addToBackStack    If true, register this activity on the MultiplayerNavController's backstack so redisplaying it in the future will show this view
     */
    public static void showMenuActivity(final Activity caller, final Class<? extends MultiplayerMenuFragment> fragmentClass, final Bundle arguments, final boolean addToBackStack)
    {
        // Always uses the base activity class and the open animations.
        showMenuActivity(caller, MultiplayerMenuActivity.class, fragmentClass, arguments, addToBackStack, false);
    }

    /**
     * Show a MultiplayerMenuActivity with the specified fragment and arguments.
     *
     * @param activityClass     An activity class, subclassed from MultiplayerMenuActivity, to show.
     * @param fragmentClass     Fragment instantiated to show in the activity
     * @param arguments         Arguments to pass to the fragment, if any
     * @param addToBackStack    If true, register this activity on the MultiplayerNavController's backstack so redisplaying it in the future will show this view
     * @param closing           If true, use the theme's close transition animations instead of the open ones
     */
    public static void showMenuActivity(final Activity caller, final Class<? extends MultiplayerMenuActivity> activityClass, final Class<? extends MultiplayerMenuFragment> fragmentClass, final Bundle arguments, final boolean addToBackStack, final boolean closing)
    {
        // With null arguments the key is left out, and the fragment's arguments stay null.
        Bundle extras = new Bundle();
        if (arguments != null)
        {
            extras.putBundle(FragmentArgumentsKey, arguments);
        }
        extras.putString(MenuFragmentClassKey, fragmentClass.getName());

        Intent intent = new Intent(caller, activityClass);
        // If an instance of activityClass is already in the task, the activities above it are
        // closed, so repeated menu navigation does not pile up instances.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);

        caller.startActivity(intent);

        // Look up the theme's activity transition animations and apply them explicitly
        TypedArray attrArray = caller.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowAnimationStyle });
        // A theme without a window animation style yields 0. That 0 flows into the lookups below
        // and ends up as "no animation".
        int resourceId = attrArray.getResourceId(0, 0);
        attrArray.recycle();
        TypedArray styleArray = caller.getTheme().obtainStyledAttributes(resourceId, closing ? new int[] {android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation } : new int[] {android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation});
        int enterAnim = styleArray.getResourceId(0, 0);
        int exitAnim = styleArray.getResourceId(1, 0);
        styleArray.recycle();

        // This must follow startActivity directly to affect that transition.
        caller.overridePendingTransition(enterAnim, exitAnim);

        // Push this menu onto the nav controller's backstack so it will appear again
        if (addToBackStack)
        {
            ((MultiplayerNavController) DependencyInjector.getObjectWithGlobalId("MultiplayerNavController")).registerOnBackstack(
                    fragmentClass,
                    arguments
            );
        }
    }

    public MultiplayerMenuActivity()
    {
        DependencyInjector.requestInjection(this, "MultiplayerNavController", "multiplayerNavController");
        DependencyInjector.requestInjection(this, "MultiplayerActivityResultHandler", "multiplayerActivityResultHandler");
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Checked before the layout or fragment is created; the early return leaves the activity
        // without a fragment.
        if (multiplayerNavController.exitMultiplayerIfDisconnected())
        {
            // Disconnected from multiplayer - close this activity
            finish();
            return;
        }

        setContentView(R.layout.multiplayer_menu_activity);

        // On recreation the FragmentManager restores the fragment under its tag, so adding another
        // here would duplicate it.
        if (savedInstanceState == null)
        {
            // Create the initial fragment for this activity
            final String fragmentClassName = getIntent().getExtras().getString(MenuFragmentClassKey);
            MultiplayerMenuFragment fragment;

            try
            {
                // The fragment class needs a public no-argument constructor. Any failure crashes
                // the activity as a RuntimeException.
                fragment = (MultiplayerMenuFragment) Class.forName(fragmentClassName).newInstance();
                fragment.setArguments(getIntent().getExtras().getBundle(FragmentArgumentsKey));
            }
            catch (Throwable t)
            {
                throw new RuntimeException(t);
            }

            // This tag must match the one getFragment looks up.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "MultiplayerMenuFragment").commit();
        }
        else
        {
            getFragment();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (multiplayerNavController.exitMultiplayerIfDisconnected())
        {
            // Disconnected from multiplayer - close this activity
            finish();
            return;
        }

        // Registered only after the connection check passes.
        multiplayerNavController.setCurrentMenuActivity(this);

        MultiplayerMenuFragment fragment = getFragment();

        // Assumes the theme supplies a support action bar; getSupportActionBar would otherwise be
        // null.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(fragment.getTitle());

        if (fragment.displayUpButton())
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Clear the nav controller's reference to this activity if it is still the current menu activity
        if (multiplayerNavController.getCurrentMenuActivity() == this)
        {
            multiplayerNavController.setCurrentMenuActivity(null);
        }
    }

    public MultiplayerMenuFragment getFragment()
    {
        return (MultiplayerMenuFragment) getSupportFragmentManager().findFragmentByTag("MultiplayerMenuFragment");
    }

    @Override
    public void onBackPressed()
    {
        // Allow the fragment and controller to handle the back event
        if (getFragment().onBackPressed() || multiplayerNavController.onBackPressed(this))
        {
            return;
        }

        super.onBackPressed();
    }



    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Handle the up-button press from the action bar
            if (!getFragment().onUpPressed() && !multiplayerNavController.onUpPressed(this))
            {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        getFragment().onMultiplayerMenuActivityResult(requestCode, resultCode, data);
    }

    // Begin Dependency Injection

    public void setMultiplayerNavController(final MultiplayerNavController multiplayerNavController)
    {
        this.multiplayerNavController = multiplayerNavController;
    }



    public void setMultiplayerActivityResultHandler(final MultiplayerActivityResultHandler multiplayerActivityResultHandler)
    {
        this.multiplayerActivityResultHandler = multiplayerActivityResultHandler;
    }



    public boolean canShowAlerts()
    {
        // A null fragment, for example after onCreate finished early on disconnect, does not block
        // alerts.
        return getFragment() == null || getFragment().canShowAlerts();
    }
}
