/*
 * Hosts every screen of the app in one activity: onCreate sets up the toolbar, fonts, database,
 * localized strings and a ScreenManager, then restores the screen named by a "current_screen"
 * extra or shows the initial screen. Back presses go through layers: firstBackStack, then
 * secondBackStack, then the callbacks in backStack, and only then the platform default. The
 * options menu is rebuilt from whichever screen is on top of the navigator's backStack.
 * onNewIntent stores an authorization code and reopens the screen named by "return_screen".
 */
package com.zensalor.checkit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zensalor.checkit.api.API;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.DatabaseLoader;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.model.GuardedStack;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.HomeScreen;
import com.zensalor.checkit.screens.ModalScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.util.ActivityContext;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.FontManager;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.util.TokenStorage;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds callbacks that undo the current navigation step; one is popped per back press, but
     * only once firstBackStack and secondBackStack are empty.
     */
    public GuardedStack<Runnable> backStack = new GuardedStack<>(this);
    public RelativeLayout screenWindow;
    public LocalizedStrings localizedStrings;
    public Toolbar toolbar;
    /**
     * Both extra stacks take priority over backStack, with firstBackStack popped first.
     */
    public Stack<Runnable> firstBackStack = new Stack<Runnable>();
    public Stack<Runnable> secondBackStack = new Stack<Runnable>();
    public Menu optionsMenu;
    /**
     * Created in onCreate, so every method that navigates must run after onCreate.
     */
    private ScreenManager navigator;

    /**
     * Rebuilds backStack for a restored screen. Only SETTINGS gets a callback, which slides
     * SETTINGS out to the right and HOME in from the left. After FAVOURITES the stack stays empty,
     * so the next back press reaches super.onBackPressed.
     */
    private void applyScreenState(ScreenManager.ScreenId baseScreen) {
        backStack.clear();
        if (baseScreen == ScreenManager.ScreenId.SETTINGS) {
            backStack.push(new Runnable() {
                @Override
                public void run() {
                    getNavigator().removeScreen(ScreenManager.ScreenId.SETTINGS, ScreenManager.ScreenTransition.RIGHT);
                    getNavigator().addScreen(ScreenManager.ScreenId.HOME, ScreenManager.ScreenTransition.LEFT);
                }
            });
        }
    }

    /**
     * Only the exact strings "SETTINGS" and "FAVOURITES" are recognised. Any other value, a
     * missing key or a null bundle falls back to showInitialScreen; for example, "settings" in
     * lower case shows the initial screen.
     */
    public void restoreScreenState(Bundle state) {

        DeviceUtils.log("startin from boondle");

        if (state != null) {
            if (state.containsKey("current_screen")) {
                String currentScreen = state.getString("current_screen");
                Boolean foundBase = false;
                if (currentScreen.equals("SETTINGS")) {
                    foundBase = true;
                    navigator.showScreen(ScreenManager.ScreenId.SETTINGS);
                }

                if (currentScreen.equals("FAVOURITES")) {
                    foundBase = true;
                    navigator.showScreen(ScreenManager.ScreenId.FAVOURITES);
                }

                if (foundBase) {
                    // Reached only after one of the two exact matches, so valueOf always gets a
                    // valid ScreenId name here.
                    applyScreenState(ScreenManager.ScreenId.valueOf(currentScreen));
                } else {
                    navigator.showInitialScreen();
                }

                invalidateOptionsMenu();

            } else {

                DeviceUtils.log("no current_screen decision");
                navigator.showInitialScreen();
            }
        } else {
            DeviceUtils.log("No bundle decision");
            navigator.showInitialScreen();
        }
    }

    /**
     * The MODAL screen is added before its instance is fetched and filled in, and the cast expects
     * the navigator's screens map to hold a ModalScreen under MODAL. backTask runs on the next
     * back press that reaches backStack.
     */
    public void showModal(String title, String text, Runnable backTask, List<ActionButton> buttons) {
        getNavigator().addScreen(ScreenManager.ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT);

        ModalScreen modalScreen;
        modalScreen = (ModalScreen) getNavigator().screens.get(ScreenManager.ScreenId.MODAL);
        backStack.push(backTask);

        modalScreen.setTitle(title);
        modalScreen.setText(text);
        modalScreen.setButtons(buttons);
        return;
    }

    public void setYaraIconVisible(boolean visible) {
        if (visible)
            toolbar.findViewById(R.id.toolbar_yara_icon).setVisibility(View.VISIBLE);
        else
            toolbar.findViewById(R.id.toolbar_yara_icon).setVisibility(View.GONE);
    }

    public ScreenManager getNavigator() {
        return navigator;
    }

    public LocalizedStrings getLocalizedStrings() {
        return localizedStrings;
    }

    /**
     * Every view in the activity's window shares this token, so the focused field need not be
     * known.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(screenWindow.getWindowToken(), 0);
    }

    /**
     * Presses during an animation are ignored so a transition is never interrupted. Otherwise one
     * press does one thing: it runs the top of the first non-empty stack in priority order, and
     * only when all three stacks are empty does the platform finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (getNavigator().isAnimating()) {
            return;
        }

        if (!firstBackStack.isEmpty()) {
            firstBackStack.pop().run();
        } else if (!secondBackStack.isEmpty()) {
            secondBackStack.pop().run();
        } else {
            firstBackStack.clear();
            secondBackStack.clear();
            if (backStack.isEmpty()) {
                super.onBackPressed();
            } else {
                // If tryAcquire returns false or an animation has started, the press is dropped
                // and the callback stays on backStack for a later press.
                if (ClickGuard.tryAcquire())
                    if (!getNavigator().isAnimating()) {
                        Runnable backCallback = backStack.pop();
                        backCallback.run();
                    }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getNavigator().onConfigChanged();
    }

    /**
     * The content view and toolbar must exist before the support action bar is configured.
     * ActivityContext, the database and the strings are set up before the ScreenManager is created
     * and any screen is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtils.log("OnCreate");
        if (DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        API.setActivity(this);
        setContentView(R.layout.activity_main);
        screenWindow = (RelativeLayout) findViewById(R.id.mainActivity_screenWindow);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        this.toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // The up arrow's clicks arrive as android.R.id.home in onOptionsItemSelected and act as a
        // back press.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FontManager.loadFonts(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ActivityContext.init(this);

        DeviceUtils.resetPermissionMaps();
        DatabaseLoader.initialize(this, true);
        localizedStrings = new LocalizedStrings(this).loadLanguage();

        // A touch on the screen background closes the keyboard. Returning true consumes the touch.
        screenWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return true;
            }
        });
        if (navigator == null)
            navigator = new ScreenManager(this, false);
        else
            navigator.reset();

        String out = "";

        if (getIntent().getExtras() == null) {
            out = "No extras on OnCreate()";
        } else {
            DeviceUtils.log("has extras, let's have a gander");

            // Restoring returns early, so showInitialScreen below is skipped. savedInstanceState
            // is not consulted for this.
            if (getIntent().getExtras().containsKey("current_screen")) {
                out = "Current Screen in onCreate bundle - Starting from Bundle";
                DeviceUtils.log(out);
                restoreScreenState(getIntent().getExtras());
                return;

            } else {
                out = "No Current Screen in onCreate bundle - Deciding new Screen";

            }


        }
        DeviceUtils.log(out);

        navigator.showInitialScreen();


    }

    /**
     * Uses the top screen's menu resource when it is non-zero, otherwise the empty menu_nothing,
     * then lets that screen adjust the items. The system calls this again after each
     * invalidateOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        int resId = getNavigator().screens.get(getNavigator().backStack.peek()).getMenuResId();
        if (resId != 0) {
            getMenuInflater().inflate(resId, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_nothing, menu);
        }
        getNavigator().screens.get(getNavigator().backStack.peek()).setupMenu(menu);
        return true;
    }

    /**
     * The authorization response extra is parsed as JSON, its "code" is stored as the access
     * token, and the user is marked logged in. "return_screen" is then upper-cased into
     * "current_screen" so restoreScreenState reopens it; for example, "settings" becomes
     * "SETTINGS". On a JSON error only the exception is logged, and the screen is still restored
     * from whatever extras exist.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DeviceUtils.log("OnNewIntent");
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("net.openid.appauth.AuthorizationResponse")) {
                try {
                    JSONObject obj = new JSONObject((String) intent.getExtras().get("net.openid.appauth.AuthorizationResponse"));
                    TokenStorage.saveAccessToken(this, obj.getString("code"));
                    AppPreferences.setLoggedInUser(this, true);

                    intent.putExtra("current_screen", intent.getExtras().getString("return_screen").toUpperCase());

                    Toast.makeText(this, LocalizedStrings.getString(Strings.Toast.loginSuccessful), Toast.LENGTH_LONG).show();


                } catch (JSONException error) {
                    DeviceUtils.logException(error);
                }
            }
        }
        if (intent.getExtras() != null) {
            DeviceUtils.log("No extras on OnCreate()");
            restoreScreenState(intent.getExtras());

        }
    }

    /**
     * Items other than the up arrow are offered to every registered screen, not only the visible
     * one. The first screen that returns true claims the click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        for (BaseScreen currentScreen : getNavigator().screens.values()) {
            if (currentScreen.onMenuItemSelected(item.getItemId())) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screens belong to this activity; each drops what it registered for it.
        for (BaseScreen screen : getNavigator().screens.values()) {
            screen.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceUtils.log("ON PAUSE");

        // Every pause sends HomeScreen.URL_OPEN_ACTION to receivers registered with
        // LocalBroadcastManager for that action.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(HomeScreen.URL_OPEN_ACTION));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the WRITE_EXTERNAL_STORAGE request code is handled. The first grant result decides
        // whether the task stored for that permission in DeviceUtils.pendingPermissionTasks gets
        // onPermissionGranted or onPermissionDenied, and an empty array counts as denied.
        if (requestCode == DeviceUtils.permissionCodes.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                DeviceUtils.log("Permission for write granted");

                DeviceUtils.pendingPermissionTasks.get(Manifest.permission.WRITE_EXTERNAL_STORAGE).onPermissionGranted();
            } else {
                DeviceUtils.log("Permission for write was denied");
                DeviceUtils.pendingPermissionTasks.get(Manifest.permission.WRITE_EXTERNAL_STORAGE).onPermissionDenied();
            }
        }


    }

}
