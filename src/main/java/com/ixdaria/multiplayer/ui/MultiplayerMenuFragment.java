package com.ixdaria.multiplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.util.LayoutUtils;
import com.ixdaria.dependencies.DependencyInjector;

/**
 * Simple fragment wrapper for displaying fragment content as a modal menu page
 */
public abstract class MultiplayerMenuFragment extends Fragment
{
    protected boolean activeMenuFragment;
    protected Analytics analytics;

    private View rootView;

    protected MultiplayerMenuFragmentFactory fragmentFactory;

    public MultiplayerMenuFragment()
    {
        DependencyInjector.requestInjection(this, "MultiplayerMenuFragmentFactory", "fragmentFactory");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
    }

    /**
     * Shows the given fragment class in a new MultiplayerMenuActivity and registers it on the navigation backstack
     *
     * @param fragmentClass     Class of MultiplayerMenuFragment subclass that will be shown in the full-screen modal
     * @param fragmentArguments Custom map of key-value pairs to serve as arguments
     */
    public void showMenuActivity(final Class<? extends MultiplayerMenuFragment> fragmentClass, final Bundle fragmentArguments)
    {
        // Always registers on the nav controller's backstack and uses the open animations.
        MultiplayerMenuActivity.showMenuActivity(getActivity(), fragmentClass, fragmentArguments, true);
    }

    /**
     * Initialize this MultiplayerMenuFragment with any specified arguments
     *
     * @param arguments Custom map of key-value pairs to serve as arguments
     */
    public void initializeWithArguments(final Bundle arguments)
    {
        // This base class has nothing to do
    }

    /**
     * Arguments come from the host activity's intent, not from getArguments(). This runs before
     * onCreateView, so subclasses can use them while building views. It runs again on every
     * attach, including after recreation.
     */
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        if (activity.getIntent().getExtras() != null)
        {
            // When instantiated from within a menu activity, any Intent extras are used to provide arguments
            Bundle fragmentArguments = activity.getIntent().getExtras().getBundle(MultiplayerMenuActivity.FragmentArgumentsKey);

            if (fragmentArguments != null)
            {
                initializeWithArguments(fragmentArguments);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // True only between onResume and onPause.
        activeMenuFragment = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        activeMenuFragment = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(getLayoutId(), container, false);

        this.rootView = v;
        // clipToPadding is turned off only when insets become padding; otherwise the root keeps
        // its layout's clipping.
        if (applyInsetsToRootView())
        {
            // Let content draw into the inset padding while scrolling
            if (rootView instanceof ViewGroup)
            {
                ((ViewGroup) rootView).setClipToPadding(false);
            }
        }
        // The listener is always installed; applyInsets ignores it when a subclass opts out.
        LayoutUtils.applyWindowInsetsListener(rootView, this::applyInsets);

        return v;
    }

    protected void applyInsets(Rect insets)
    {
        if (applyInsetsToRootView() && rootView != null)
        {
            // This replaces any padding set on the root in the layout.
            rootView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    public Fragment findChildFragmentById(int id)
    {
        return getChildFragmentManager().findFragmentById(id);
    }

    /* Whether the window insets are applied as padding to the root view */
    protected boolean applyInsetsToRootView()
    {
        return true;
    }

    public boolean isActiveMenuFragment()
    {
        return activeMenuFragment;
    }

    /**
     * Returns the layout ID to use as the view for this MultiplayerMenuFragment
     */
    public abstract int getLayoutId();

    /**
     * Returns the title to use with the fullscreen modal.
     */
    public abstract String getTitle();

    /**
     * Whether to show an up button in the action bar.  Defaults to true
     */
    public boolean displayUpButton()
    {
        return true;
    }

    /**
     * To be called when the back button is pressed.  Return true if the event was handled; if false, the MultiplayerNavController gets to handle it.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * To be called when the up button is pressed.  Return true if the event was handled; if false, the MultiplayerNavController gets to handle it, otherwise the activity is closed
     */
    public boolean onUpPressed()
    {
        return false;
    }

    /**
     * To be called by the parent MultiplayerMenuActivity in onActivityResult
     */
    public void onMultiplayerMenuActivityResult(final int requestCode, final int resultCode, final Intent data)
    {

    }

    public boolean canShowAlerts()
    {
        // Consulted by MultiplayerMenuActivity.canShowAlerts; override to return false on pages
        // that should not be interrupted.
        return true;
    }

    public void setFragmentFactory(final MultiplayerMenuFragmentFactory fragmentFactory)
    {
        this.fragmentFactory = fragmentFactory;
    }

    public void setAnalytics(final Analytics analytics)
    {
        this.analytics = analytics;
    }
}
