/*
 * Hosts the single-activity screen: onCreate injects dependencies, starts MainService, builds the
 * FragmentNavigator, inflates the layout and shows SearchScreen on a fresh start, then wires the
 * toolbar, drawer, mic button and navigation menu. The drawer indicator and the back button follow
 * the fragment back stack: at the root the toggle opens the drawer, and on a pushed screen the
 * home button acts as back. Rx streams are subscribed in onResume only while the subscriptions
 * field is null, and each ManagedSubscriber registers itself in that shared field. The field is
 * disposed in onPause when finishing, or in onDestroy. Intents with the action
 * "ACTION_START_RECOGNIZE" are handled both at creation and in onNewIntent.
 */
package com.example.denis.contactsearch.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.app.MyApp;
import com.example.denis.contactsearch.audio.AudioController;
import com.example.denis.contactsearch.audio.VolumeController;
import com.example.denis.contactsearch.caller.CallStateSource;
import com.example.denis.contactsearch.databinding.ActivityMainBindingBase;
import com.example.denis.contactsearch.permission.helper.PermissionHelper;
import com.example.denis.contactsearch.prefs.Preference;
import com.example.denis.contactsearch.screen.AboutScreen;
import com.example.denis.contactsearch.screen.MicAwareScreen;
import com.example.denis.contactsearch.screen.SearchScreen;
import com.example.denis.contactsearch.screen.SettingsScreen;
import com.example.denis.contactsearch.screen.pseudonym.PseudonymsListScreen;
import com.example.denis.contactsearch.service.MainService;
import com.example.denis.contactsearch.service.VoiceRecognizer;
import com.example.denis.contactsearch.store.settings.SettingsStore;
import com.example.denis.contactsearch.util.DebugLog;
import com.example.denis.contactsearch.util.FragmentNavigator;
import com.example.denis.contactsearch.util.KeyboardHelper;
import com.example.denis.contactsearch.util.Toaster;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    private FragmentNavigator fragmentNavigator;
    private ActivityMainBindingBase binding;
    private ActionBarDrawerToggle drawerToggle;
    private CompositeSubscription subscriptions;

    @Inject
    AudioController audioController;
    @Inject
    VolumeController volumeController;
    @Inject
    VoiceRecognizer voiceRecognizer;
    @Inject
    LifecycleHook lifecycleHook;
    @Inject
    SettingsStore settingsStore;
    @Inject
    CallStateSource callStateSource;
    @Inject
    Toaster toaster;
    @Inject
    PermissionHelper permissionHelper;
    @Inject
    ActivityEvents finishEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs first so the injected fields are set before the listeners and lifecycle
        // callbacks below read them.
        MyApp.getComponent().inject(this);

        startMainService();

        setupFragments();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        
        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // On recreation the FragmentManager restores the previous fragments, so the root screen is
        // installed only on a fresh start.
        if (savedInstanceState == null)
            fragmentNavigator.replaceRoot(new SearchScreen());

        drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                KeyboardHelper.hideKeyboard(MainActivity.this);
            }
        };

        binding.drawerLayout.addDrawerListener(drawerToggle);
        // Sets the initial indicator state now that drawerToggle is assigned; the back-stack
        // listener from setupFragments repeats this on every later change.
        updateDrawerIndicator();

        binding.micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fragments implementing MicAwareScreen react to a tap; on other screens the
                // tap does nothing.
                Fragment f = fragmentNavigator.getCurrentFragment();

                if (f instanceof MicAwareScreen)
                    ((MicAwareScreen) f).onMicClick();
            }
        });

        binding.micButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                voiceRecognizer.onMicLongClick();
                // Returning true consumes the long press, so the regular click listener does not
                // also fire.
                return true;
            }
        });

        binding.navView.setNavigationItemSelectedListener(this);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();

        if ("ACTION_START_RECOGNIZE".equals(action)) {
            Fragment f = getFragmentNavigator().getCurrentFragment();

            // If another screen is showing, a fresh SearchScreen replaces the root and
            // startRecognize is not called here; only an already visible SearchScreen starts
            // recognizing at once.
            if (!(f instanceof SearchScreen))
                getFragmentNavigator().replaceRoot(new SearchScreen());
            else
                ((SearchScreen) f).startRecognize();
        }
    }

    private void startMainService() {
        startService(new Intent(this, MainService.class));
    }

    private void stopMainService() {
        stopService(new Intent(this, MainService.class));
    }

    private void setupFragments() {
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), R.id.fragments);
        fragmentNavigator.setOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                KeyboardHelper.hideKeyboard(MainActivity.this);
                updateDrawerIndicator();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home item only while its drawer indicator is enabled, i.e. at
        // the stack root; on pushed screens home falls to the case below and pops the stack.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // drawerToggle is null before onCreate assigns it and after onDestroy clears it.
        if (null == drawerToggle)
            return;

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after state restoration so the toggle's icon matches whether the drawer was
        // restored open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the first back press; only with the drawer closed can the current
        // fragment veto the press through BackPressInterceptor.allowBackPressed.
        if (binding.drawerLayout.isDrawerOpen(Gravity.START))
            binding.drawerLayout.closeDrawer(Gravity.START);
        else {
            Fragment currentFragment = fragmentNavigator.getCurrentFragment();

            if (currentFragment instanceof BackPressInterceptor &&
                    !((BackPressInterceptor) currentFragment).allowBackPressed())
                return;

            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        lifecycleHook.onActivityPaused();

        // When the activity only pauses, subscriptions are kept alive, and the null check in
        // onResume then stops a second set from being created.
        if (isFinishing()) {
            subscriptions.unsubscribe();
            subscriptions.clear();
            subscriptions = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        lifecycleHook.onActivityResumed();

        // A non-null field means this instance already subscribed on an earlier resume, so
        // re-subscribing would duplicate every stream.
        if (null != subscriptions)
            return;

        subscriptions = new CompositeSubscription();

        // distinctUntilChanged only calls setVolumeControlStream when the stream type actually
        // changes.
        volumeController.observeStreamType().distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ManagedSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer m) {
                        setVolumeControlStream(m);
                    }
                });

        // retry(15L) resubscribes after up to 15 errors before the error reaches
        // ManagedSubscriber.onError; only the exact string "FINISH_FLAG" passes the filter and
        // finishes the activity.
        callStateSource.observeEvents()
                .retry(15L)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return s.equals("FINISH_FLAG");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ManagedSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        finish();
                    }
                });

        // skip(1) drops the first emitted value, and the 200 ms debounce turns a burst of changes
        // into a single recreate.
        Preference
                .NIGHT_MODE
                .changes()
                .skip(1)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ManagedSubscriber<Preference>() {
                    @Override
                    public void onNext(Preference p) {
                        recreate();
                    }
                });

        finishEvents.events
            .filter(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String s) {
                    return "FINISH_FLAG".equals(s);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ManagedSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    finish();
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        binding = null;
        drawerToggle = null;
        // The null check is needed because onPause may already have disposed and cleared the field
        // when finishing.
        if (null != subscriptions) {
            subscriptions.unsubscribe();
            subscriptions.clear();
            subscriptions = null;
        }
    }

    protected abstract class ManagedSubscriber<T> extends Subscriber<T> {

        protected ManagedSubscriber() {
            subscriptions.add(this);
        }

        @Override
        public void onCompleted() {
            subscriptions.remove(this);
        }

        @Override
        public void onError(Throwable e) {
            DebugLog.log(e);
            subscriptions.remove(this);
        }
    }

    private void updateDrawerIndicator() {
        if (null == drawerToggle)
            return;

        // Example: after one push the count is 1, so isRoot is false and the toolbar shows the up
        // arrow instead of the drawer icon.
        boolean isRoot = getSupportFragmentManager().getBackStackEntryCount() <= 0;

        drawerToggle.setDrawerIndicatorEnabled(isRoot);
    }

    public FragmentNavigator getFragmentNavigator() {
        return fragmentNavigator;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        // A nested preference screen opens as a new SettingsScreen rooted at that screen's key and
        // is pushed onto the back stack; returning true tells the preference library the request
        // was handled.
        SettingsScreen preferenceFragment = new SettingsScreen();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        preferenceFragment.setArguments(args);

        fragmentNavigator.push(preferenceFragment);

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_settings:
                // Selecting the screen already on top pushes nothing, but the item still counts as
                // handled, so the drawer closes.
                if (isOtherFragment(SettingsScreen.class))
                    fragmentNavigator.push(new SettingsScreen());
                break;

            case R.id.nav_pseudonyms:
                if (isOtherFragment(PseudonymsListScreen.class))
                    fragmentNavigator.push(new PseudonymsListScreen());
                break;

            case R.id.nav_about:
                if (isOtherFragment(AboutScreen.class))
                    fragmentNavigator.push(new AboutScreen());
                break;

            case R.id.nav_rate_app:
                try {
                    // Any failure to start the market intent, such as no app handling the market
                    // scheme, is only logged and the drawer still closes.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                    startActivity(rateIntent);
                } catch (Exception ex) {
                    DebugLog.log(ex);
                }
                break;

            case R.id.nav_full_version:
                try {
                    Intent fullVersionIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getApplicationContext().getPackageName() + "plus"));
                    startActivity(fullVersionIntent);
                } catch (Exception ex) {
                    DebugLog.log(ex);
                }
                break;

            // Stops the service before finishing; because handled becomes false, the
            // drawer-closing block below is skipped.
            case R.id.nav_exit_app:
                stopMainService();
                finish();
                // falls through: the item is reported as not handled

            default:
                handled = false;
                break;
        }

        if (handled) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        }

        return handled;
    }

    private boolean isOtherFragment(Class screenClass) {
        Fragment f = fragmentNavigator.getCurrentFragment();
        // Class identity is compared exactly, so a subclass of screenClass counts as a different
        // fragment; no current fragment also counts as different.
        return f == null || f.getClass() != screenClass;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.log(keyCode, event);

        // Both volume keys are consumed and routed to volumeController, so the system volume panel
        // never sees them; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeController.adjustVolume(AudioManager.ADJUST_RAISE);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeController.adjustVolume(AudioManager.ADJUST_LOWER);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setProgressVisible(boolean visible) {
        DebugLog.log(visible);

        // binding is cleared in onDestroy, so calls arriving after destruction are ignored.
        if (null == binding)
            return;

        // The two states are inverse: showing progress hides the mic button, and hiding progress
        // shows it again.
        if (visible)
            binding.micButton.hide();
        else
            binding.micButton.show();
    }

    public void setMicIcon(int resid) {
        if (null == binding)
            return;

        //noinspection deprecation
        binding.micButton.setImageDrawable(getResources().getDrawable(resid));
    }

    void applySpeedMode() {
        Preference.AUTO_SWITCH_MODE_FOR_SPEED.set(Boolean.TRUE, Boolean.class, true);
    }

    public void checkPermissions() {
        MainActivityPermissions.checkAndRequest(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The super call runs first, then the request code and grant results go to
        // MainActivityPermissions.
        MainActivityPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void showNotAllowed() {
        toaster.show(R.string.action_not_allowed);
    }
}
