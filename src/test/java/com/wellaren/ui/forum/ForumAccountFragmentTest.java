/*
 * Drives the forum account screen under Robolectric against a forum server that setUp starts once
 * as a separate Java process, on the port of the configured ForumUrl, kept for every test of the
 * class. Each test stores credentials or edits the metadata or module 1's config, then launches
 * MainActivity and lets awaitCards run the main looper until the background load replaces the
 * account card. Helpers read card texts, tap rows by label, rebuild the options menu and check
 * that started screens carry module id 1.
 */
package com.wellaren.ui.forum;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ld.shadow.lady.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The forum account screen as MainActivity hosts it, against the stand-in forum server
 * (stubs/forum-server, users Ada, Ben and Cy, guest search off).
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest
{
    /**
     * Static so one server process serves all tests of the class; setUp starts it only while it is
     * null.
     */
    private static Process server;

    ApplicationContext app;
    /**
     * Module 1's account object inside ForumManager, the one the screen reads and updates, so
     * tests can set its config or check its user directly.
     */
    ForumAccount	   account;

    @Before
    public void setUp() throws Exception
    {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        account = app.forumManager.getAccount(1);
        if (server == null)
        {
            String port = String.valueOf(Uri.parse(app.metadataManager.metadata.ForumUrl).getPort());
            // The java launcher of the JVM running the tests, which can run a single .java source
            // file without a separate compile step.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // The paths are relative, so the tests must run with the project root as working
            // directory.
            server = new ProcessBuilder(java, "stubs/forum-server/ForumServer.java", port, "stubs/forum-server/data.json").start();
            // The server prints its first line once it listens.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
    }

    @AfterClass
    public static void stopServer()
    {
        server.destroy();
    }

    MainActivity launch() throws Exception
    {
        // setup() takes the activity through create, start and resume, so the fragment is added;
        // null makes awaitCards wait just until a first card appears.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCards(activity, null);
        return activity;
    }

    void signIn(String name)
    {
        app.preferences.setForumToken(account, name + "-token");
        app.preferences.setForumSecret(account, name + "-secret");
    }

    /** Runs the main looper until the account card differs from the one given. */
    private static void awaitCards(Activity activity, Object previous) throws Exception
    {
        CardViewNative card = activity.findViewById(R.id.card_account);
        // Compares by identity and gives up silently after 1000 rounds of 10 ms, about ten
        // seconds, so a load that never lands fails a later assertion.
        for (int i = 0; i < 1000 && card.getCard() == previous; i++)
        {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The header title, then the row labels, of a card. */
    static List<String> texts(Activity activity, int cardId)
    {
        CardViewNative card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<String>();
        // Child 0 holds the header and every later child is a row, so list index and child index
        // match.
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++)
        {
            texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return texts;
    }

    /**
     * indexOf gives the child index because texts puts the header at 0 as the card does; a missing
     * label gives -1, getChildAt returns null and the tap throws.
     */
    private static void tap(Activity activity, int cardId, String label)
    {
        ((ViewGroup) activity.findViewById(cardId)).getChildAt(texts(activity, cardId).indexOf(label)).performClick();
    }

    /** The options menu, made anew as MainActivity.refreshNavigation() does. */
    private static Menu menu(MainActivity activity)
    {
        activity.refreshNavigation();
        // invalidateOptionsMenu only schedules the rebuild, so the looper must run before the
        // shadow's menu is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    private static void answerSignOut(Activity activity, int button)
    {
        // The Sign out row opens a confirmation dialog, taken here as the latest dialog shown.
        tap(activity, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Asserts that the intent opens the screen for the forum module, and returns it. */
    private static Intent opened(Intent intent, Class<?> screen)
    {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // getLongExtra falls back to 0 when the extra is absent, so this also fails when no module
        // id was passed.
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    private Intent nextStarted(Class<?> screen)
    {
        return opened(shadowOf(app).getNextStartedActivity(), screen);
    }

    private static Uri avatar(Activity activity)
    {
        CardViewNative card = activity.findViewById(R.id.card_account);
        return ((SimpleDraweeView) card.getChildAt(0).findViewById(R.id.card_header_ico)).getController().uri;
    }

    private static int iconResId(MenuItem item)
    {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception
    {
        MainActivity activity = launch();

        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity, R.id.card_forum));
        assertEquals(Uri.parse("res:///" + R.drawable.default_avatar_light), avatar(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
        // Moves the paused looper's clock on by one second so work delayed up to then has run
        // before the progress view is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void storedCredentialsShowTheUser() throws Exception
    {
        // Only Preferences hold the credentials at launch; the screen has to pick them up and load
        // the user from the server.
        signIn("ada");
        MainActivity activity = launch();

        assertEquals(Arrays.asList("Ada", "Messages", "Conversations", "Profile", "Sign out"), texts(activity, R.id.card_account));
        // The avatar comes from the user JSON the server returns, not from a bundled drawable.
        assertEquals(Uri.parse("http://localhost:8089/avatars/7.png"), avatar(activity));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity, R.id.card_forum));
    }

    @Test
    public void refreshMakesNewCardsAndIgnoresATapWhileLoading() throws Exception
    {
        MainActivity activity = launch();
        CardViewNative card = activity.findViewById(R.id.card_account);
        Object first = card.getCard();
        // An array so the anonymous listener can count into it; it counts added children holding a
        // header title, that is, each new card shown.
        final int[] shown = { 0 };
        card.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(View parent, View child)
            {
                shown[0] += child.findViewById(R.id.card_header_title) != null ? 1 : 0;
            }

            @Override
            public void onChildViewRemoved(View parent, View child)
            {
            }
        });

        // Two refresh clicks back to back: the second arrives while the first load runs and must
        // not start another.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        awaitCards(activity, first);
        // A second load would land within this time.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNotSame(first, card.getCard());
        assertEquals(1, shown[0]);
    }

    @Test
    public void searchOpensForumSearchWithTheQuery() throws Exception
    {
        signIn("ada");
        MainActivity activity = launch();
        Menu menu = menu(activity);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        assertTrue(searchItem.isVisible());
        // The action bar's #3F51B5 is dark.
        assertEquals(R.drawable.ic_refresh_white_24dp, iconResId(menu.findItem(R.id.menu_refresh)));
        assertEquals(R.drawable.ic_search_white_24dp, iconResId(searchItem));

        // Expanding shows the SearchView; submitting the query with true should start the search
        // screen and collapse the view again.
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery("cats", true);

        assertEquals("cats", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(searchItem.isActionViewExpanded());
    }

    @Test
    public void searchIsForGuestsOnlyWhereTheForumAllowsItAndIconsFollowTheBar() throws Exception
    {
        // #FFEB3B gives (0.299*255 + 0.587*235 + 0.114*59) / 255, about 0.87, not below 0.5, so
        // black icons are expected; a guest sees no search while guest search is off.
        app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
        MainActivity activity = launch();
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());

        // Editing the shared config in place and rebuilding the menu is enough for search to show,
        // with no reload of the screen.
        account.config.guestSearchFlag = "1";
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_refresh_black_24dp, iconResId(menu.findItem(R.id.menu_refresh)));
        assertEquals(R.drawable.ic_search_black_24dp, iconResId(menu.findItem(R.id.menu_search)));
    }

    @Test
    public void guestRowsOpenSignInAndSignUpForResult() throws Exception
    {
        MainActivity activity = launch();

        tap(activity, R.id.card_account, "Sign in");
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        opened(signIn.intent, ForumSignInActivity.class);
        // Sign in and sign up are started for a result, with request codes 3 and 7.
        assertEquals(3, signIn.requestCode);

        tap(activity, R.id.card_account, "Sign up");
        IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        opened(signUp.intent, ForumSignUpActivity.class);
        assertEquals(7, signUp.requestCode);
    }

    @Test
    public void signedInRowsOpenTheirScreens() throws Exception
    {
        signIn("ada");
        MainActivity activity = launch();

        tap(activity, R.id.card_account, "Messages");
        nextStarted(ForumMessageActivity.class);

        tap(activity, R.id.card_account, "Conversations");
        nextStarted(ForumConversationActivity.class);

        tap(activity, R.id.card_account, "Profile");
        Intent profile = nextStarted(ForumProfileActivity.class);
        assertEquals("Ada", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void signOutAsksThenEndsTheSessionEverywhere() throws Exception
    {
        signIn("ben");
        MainActivity activity = launch();
        // This user is signed in, so search shows although guest search is off.
        assertTrue(menu(activity).findItem(R.id.menu_search).isVisible());

        answerSignOut(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(account.isSignedIn());
        assertEquals("ben-token", app.preferences.getForumToken(account));

        // Kept so awaitCards can wait for the card that replaces it after sign-out.
        Object signedIn = ((CardViewNative) activity.findViewById(R.id.card_account)).getCard();
        answerSignOut(activity, DialogInterface.BUTTON_POSITIVE);
        assertFalse(account.isSignedIn());
        assertNull(app.preferences.getForumToken(account));
        assertNull(app.preferences.getForumSecret(account));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        // The in-memory credentials are cleared asynchronously, so poll for up to 1000 rounds of
        // 10 ms.
        for (int i = 0; i < 1000 && app.forumManager.token != null; i++)
        {
            Thread.sleep(10);
        }
        assertNull(app.forumManager.token);
        assertNull(app.forumManager.secret);
        awaitCards(activity, signedIn);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));

        // The server's session has ended: the same credentials no longer load the user.
        app.forumManager.setCredentials("ben-token", "ben-secret");
        // The server now answers 401 for these credentials, so request returns null and loadUser
        // leaves no user.
        app.forumManager.loadUser(1);
        assertNull(account.user);
    }

    @Test
    public void signOutWorksInAnotherHostActivity() throws Exception
    {
        signIn("cy");
        // A host other than MainActivity checks that sign-out works there too; commitNow attaches
        // the fragment at once so awaitCards finds the card.
        Activity activity = Robolectric.buildActivity(ForumPeopleActivity.class).setup().get();
        Fragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 1);
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        awaitCards(activity, null);

        answerSignOut(activity, DialogInterface.BUTTON_POSITIVE);
        assertFalse(account.isSignedIn());
        assertNull(app.preferences.getForumToken(account));
    }

    @Test
    public void forumRowsOpenPeopleAndStatistics() throws Exception
    {
        MainActivity activity = launch();

        tap(activity, R.id.card_forum, "People");
        nextStarted(ForumPeopleActivity.class);

        tap(activity, R.id.card_forum, "Statistics");
        nextStarted(ForumStatisticsActivity.class);
    }

    @Test
    public void onlyRequestCode111ReloadsTheCards() throws Exception
    {
        MainActivity activity = launch();
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        CardViewNative card = activity.findViewById(R.id.card_account);
        Object first = card.getCard();

        // Request code 3 is the sign-in one; even with RESULT_OK it must leave the same card after
        // 300 ms.
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertSame(first, card.getCard());

        // Code 111 reloads whatever the result code, here RESULT_CANCELED.
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        awaitCards(activity, first);
        assertNotSame(first, card.getCard());
    }

    @Test
    public void rowsFollowTheConfig() throws Exception
    {
        // Set before launch with every flag null but peopleFlag "0"; the guest rows show Sign up
        // and People hidden under this config.
        account.config = new ForumConfig();
        account.config.peopleFlag = "0";
        MainActivity guest = launch();
        assertEquals(Arrays.asList("Account", "Sign in"), texts(guest, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(guest, R.id.card_forum));

        // Signed in, People shows whatever peopleFlag says, unless the forum is restricted.
        signIn("ada");
        MainActivity user = launch();
        // Messages and Conversations need their flags, null here, so only Profile and Sign out
        // follow the name.
        assertEquals(Arrays.asList("Ada", "Profile", "Sign out"), texts(user, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(user, R.id.card_forum));
        account.config.restrictedFlag = "1";
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(launch(), R.id.card_forum));
    }

    @Test
    public void darkThemeUsesDarkLayoutsAndTitleColour() throws Exception
    {
        // Set before launch; DARK selects the dark avatar, the theme_dark_title header colour and
        // white row labels.
        app.metadataManager.metadata.PrimaryBgColor = "DARK";
        MainActivity activity = launch();
        CardViewNative card = activity.findViewById(R.id.card_account);

        assertEquals(Uri.parse("res:///" + R.drawable.default_avatar_dark), avatar(activity));
        TextView title = card.getChildAt(0).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView label = card.getChildAt(1).findViewById(R.id.row_label);
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
    }

    @Test
    public void refusedCredentialsOrAnUnreachableServerLeaveAGuest() throws Exception
    {
        // The server refuses this token with 401, so no user loads but the config does, leaving
        // the full guest rows.
        signIn("nobody");
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(launch(), R.id.card_account));

        // With no config loaded, a guest gets only the rows that need none.
        account.config = null;
        // Nothing listens on port 1, so each request fails and the config stays null.
        app.metadataManager.metadata.ForumUrl = "http://localhost:1/";
        MainActivity activity = launch();
        assertEquals(Arrays.asList("Account", "Sign in"), texts(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(activity, R.id.card_forum));
    }
}
