/*
 * Gives a PreferenceActivity subclass the AppCompat action bar and look by forwarding its content,
 * toolbar, title and lifecycle calls to one AppCompatDelegate, made lazily. Subclasses call
 * setSupportActionBar and getSupportActionBar as they would on AppCompatActivity. Every forwarded
 * lifecycle hook runs the framework method first and the delegate second, except onCreate, where
 * the delegate comes first.
 */
package ru.garvara.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;

/**
 * PreferenceActivity cannot extend AppCompatActivity, so it hands its content, action bar and
 * lifecycle to an AppCompatDelegate and gets the AppCompat toolbar and look that way.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Null until getDelegate first runs, then the same delegate for the activity's whole life, so
     * every forwarded call reaches one object.
     */
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate must be set up before super.onCreate, which may already inflate views.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The framework finishes its own post-create before the delegate does its part.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * super.setContentView is not called: the delegate inflates the layout into its own decor,
     * which holds the AppCompat bar.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Passes the title on, so the support action bar shows the same title as the activity.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // A null callback means the activity receives no AppCompatCallback events from the
            // delegate.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
}
