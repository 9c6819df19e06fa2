/*
 * Shows the account screen for one forum module as two card views: an account card with sign-in,
 * sign-up, messages, conversations, profile and sign-out rows, and a forum card with people and
 * statistics rows. Once the activity is created, the module id is read from the arguments, the
 * account is looked up, both cards are hidden and a LoadCardsTask starts. That task loads missing
 * config and user data in the background, restoring stored credentials first when needed, then
 * rebuilds both cards from the account state on the UI thread. Each row carries an action string
 * that a click listener matches to start the matching activity. Sign-out clears the user and the
 * stored credentials, then RefreshUserTask signs out in the background and reloads the cards.
 */
package com.wellaren.ui.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.ui.BaseFragment;
import com.wellaren.util.ColorHelper;
import com.wellaren.util.ErrorHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ld.shadow.lady.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The SearchView listener methods only take effect when onCreateOptionsMenu installs this fragment
 * on the search view, which happens only in its visible-search branch.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
    /**
     * Set in onCreate, before the later lifecycle methods here read metadataManager, forumManager
     * and preferences from it.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the fragment arguments in onActivityCreated. It is passed to every forumManager
     * call and to every started activity as ARG_MODULE_ID.
     */
    protected long			  moduleId;

    /**
     * Assigned in onCreateOptionsMenu. onQueryTextSubmit collapses it after launching a search.
     */
    protected MenuItem		  searchItem	= null;
    private SearchView		  searchView;

    /**
     * Looked up once in onActivityCreated and shared by the card builders, the click handlers and
     * load(). load() checks its config and user fields, and the sign-out handler sets user to
     * null.
     */
    private ForumAccount account;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    
    /**
     * The most recent card load. The refresh menu item checks its status so that it does not start
     * a second load while this one is unfinished.
     */
    private LoadCardsTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the fragment receives no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; any other
        // application class throws ClassCastException here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The comparison is exact and case-sensitive, so any value other than "DARK" picks the
        // light layout. A null PrimaryBgColor would throw here.
        if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
        {
            return inflater.inflate(R.layout.forum_account_dark, null);
        }
        else
        {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedState)
    {
        super.onActivityCreated(savedState);

        Bundle args = getArguments();
        // getLong returns 0 when the key is missing. A fragment created with no arguments at all
        // makes args null and this line throws.
        moduleId = args.getLong("ARG_MODULE_ID");

        account = appContext.forumManager.getAccount(moduleId);
        
        // Both card views are found through the activity, not through this fragment's view, so
        // their ids must resolve in the activity's view tree.
        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until LoadCardsTask.onPostExecute has built their contents and
        // makes them visible.
        accountCard.setVisibility(View.GONE);
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // First load. Later loads come from the refresh item, from request code 111 in
        // onActivityResult and from RefreshUserTask after sign-out.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }
    
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try
        {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Search is offered only when guests may search or the user is signed in, and only
            // when the host is MainActivity. In every other case the item is hidden and searchView
            // stays unset.
            if ((account.allowsGuestSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity)
            {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // Search setup has its own try, so a failure here is reported and the icon tinting
                // below still runs.
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    // Without the search service the view gets no searchable info, but the query
                    // and close listeners are still attached.
                    if (searchManager != null)
                    {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex)
                {
                    ErrorHandler.handle(ex);
                }

                // White: the action bar is dark enough for light icons
                int contrastColor = ColorHelper.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor));
                // Color.parseColor throws on an unparseable ActionBarBgColor. The outer catch then
                // reports it and both icons keep the drawables from the menu resource. Any
                // contrast color other than exact white selects the black icons.
                if (contrastColor == Color.WHITE)
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                }
                else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else
            {
                searchItem.setVisible(false);
            }
        }
        catch(Exception ex)
        {
            ErrorHandler.handle(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_refresh :
            {
                // A refresh tap while a load is pending or running is ignored. Only a FINISHED
                // task lets a new one start, so two quick taps give one load.
                if (loadTask != null && loadTask.status != BackgroundTask.Status.FINISHED)
                {
                    break;
                }
                loadTask = new LoadCardsTask();
                loadTask.execute();
            }
            break;
        }

        // The super result is returned for every item, including refresh, so this method never
        // reports the refresh itself as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 111 reloads both cards, whatever the result code, so their
        // rows match the current account state.
        if (requestCode == 111)
        {
            // Refresh account
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onClose()
    {
        // Returning false keeps the SearchView's own close behaviour of clearing and iconifying
        // the field.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query)
    {
        // The search screen receives the module id and the raw submitted text. The activity is
        // started from the application context, not the host activity.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchItem.collapseActionView();
        // Returning true marks the query as handled, so the SearchView does not fire its own
        // default search action as well.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText)
    {
        // Typing is not handled here. Returning false leaves the SearchView's default behaviour in
        // place.
        return false;
    }
    
    /**
     * A view animation does not change visibility, so without this listener the progress bar would
     * still be visible after the fade-out ends. Setting GONE at the end keeps it hidden.
     */
    final class ProgressHideListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation)
        {
        }

        @Override
        public final void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public final void onAnimationEnd(Animation animation)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Card listing the account actions. Its overrides read the fragment's account when they run,
     * so LoadCardsTask builds a new instance on every load.
     */
    public final class AccountCard extends a_2
    {
        /**
         * Rebuilt from scratch on each c() call, so rows never pile up across reloads.
         */
        private List<a_2.c_2> items;

        public AccountCard(Context context)
        {
            super(context);
        }

        @Override
        protected final i a()
        {
            // A signed-in user with a non-empty name gets that name and the avatar URL. Otherwise
            // a generic label is used and imageUrl stays null, which makes the header show a
            // default avatar.
            AccountCardHeader header = new AccountCardHeader(v);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
            {
            	// AccountCardHeader.a(View) writes this value into the card_header_title view.
            	header.A = account.user.userName;
            	header.imageUrl = account.user.avatarUrl;
            }
            else
            {
            	header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b()
        {
            a(false);
        }

        @Override
        protected final List<a_2.c_2> c()
        {
            // Rows are added in a fixed order: sign in, sign up, messages, conversations, profile,
            // sign out. For example, a signed-in account that supports messages but not
            // conversations gets Messages, Profile and Sign out.
            items = new ArrayList<a_2.c_2>();

            if (!account.isSignedIn())
            {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign-up needs a loaded config with signUpFlag exactly "1". If config is still null,
            // for example after a failed load, the row is left out.
            if (!account.isSignedIn() && account.config != null && account.config.signUpFlag != null && account.config.signUpFlag.equals("1"))
            {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // The messages and conversations rows each depend on a separate support check, so a
            // signed-in account can show both, one or neither.
            if (account.isSignedIn() && account.supportsMessages())
            {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);

            }

            if (account.isSignedIn() && account.supportsConversations())
            {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            
            if (account.isSignedIn())
            {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (account.isSignedIn())
            {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        /**
         * Row model for the account card. The constructor installs a click listener that reads the
         * row's action string to decide which screen to open.
         */
        public final class AccountCardItem extends a_2.a_3
        {
            public String label;
            public String value;
            public int iconResId;
            /**
             * Must hold one of the strings matched in the click listener; a string that matches no
             * branch makes the click do nothing. Every row built in c() sets it.
             */
            public String action;

            public AccountCardItem(it.gmariotti.cardslib.library.a.b_2 parentCard)
            {
                super(parentCard);

                a(new a_2.d_2()
                {
                    @Override
                    public final void a(a_2.c_2 cardItem)
                    {
                        // The cast assumes every row in this card is an AccountCardItem, which
                        // holds for all rows that c() builds.
                        AccountCardItem item = (AccountCardItem)cardItem;
                        if (item.action.equals("MESSAGE"))
                        {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.action.equals("CONVERSATION"))
                        {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.action.equals("SETTINGS"))
                        {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.action.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.action.equals("PROFILE"))
                        {
                            // The row can still be on screen after sign-out has set account.user
                            // to null, before the cards reload. This check keeps the click from
                            // reading a null user.
                            if (account.isSignedIn())
                            {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        }
                        else if (item.action.equals("SIGNIN"))
                        {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 3, so the result
                            // arrives in the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        }
                        else if (item.action.equals("SIGNUP"))
                        {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up uses request code 7, also through the host activity.
                            getActivity().startActivityForResult(intent, 7);
                        }
                        else if (item.action.equals("SIGNOUT"))
                        {
                            // The negative button has a null listener, so choosing no only
                            // dismisses the dialog and changes nothing.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int whichButton)
                                        {
                                        	// The user and the stored token and secret are cleared
                                        	// on the UI thread before the background sign-out
                                        	// starts, so a card rebuilt in between already shows
                                        	// the signed-out rows.
                                        	account.user = null;
                                        	appContext.preferences.setForumToken(account, null);
                                        	appContext.preferences.setForumSecret(account, null);
                                            // This task calls signOut on the forum manager in the
                                            // background, then reloads both cards if the fragment
                                            // is still added.
                                            new RefreshUserTask().execute();
                                            // Navigation is refreshed at once, without waiting for
                                            // the background sign-out to finish.
                                            if (getActivity() instanceof MainActivity)
                                            {
                                                ((MainActivity) getActivity()).refreshNavigation();
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();

                        }
                    }                   
                });
            }
        }

        /**
         * Header for the account card. A missing image URL shows a default avatar picked by theme;
         * otherwise the image is loaded from the URL.
         */
        public final class AccountCardHeader extends i
        {
            public String imageUrl;
            public AccountCardHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view)
            {
                // With a null view, neither the icon nor the title is set.
                if (view != null)
                {
                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null)
                    {
                    	// A failure while building the image request is reported, and the title is
                    	// still set below.
                    	try
                        {
                    		// Both null and "" count as empty here, so a signed-out account always
                    		// takes this branch.
                    		if (TextUtils.isEmpty(imageUrl))
                    		{
                    			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
	                    		{
	                                icon.setController(com.facebook.drawee.a.a.a_2.a.b()
	                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
	                                        .a(false).a(icon.getController()).c());
	                    		}
	                    		else
	                    		{                            		
	                                icon.setController(com.facebook.drawee.a.a.a_2.a.b()
	                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
	                                        .a(false).a(icon.getController()).c());
	                    		}
                    		}
                    		else
                    		{
                                // Uri.parse does not check the URL. An unusable address only shows
                                // up when the image load runs.
                                icon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
                                        .a(false).a(icon.getController()).c());
                    		}
                        }
                        catch (Exception e)
                        {
                            ErrorHandler.handle(e);
                        }                     	
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null)
                    {
                        // Set by AccountCard.a() to either the user name or the generic account
                        // string.
                        title.setText(A);
                        // Uses the same exact "DARK" test as the layout choice, so the title color
                        // always matches the inflated theme.
                        if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
                        {
                            int color = appContext.getResources().getColor(R.color.theme_dark_title);
                            title.setTextColor(color);
                        }
                        else
                        {
                            int color = appContext.getResources().getColor(R.color.theme_light_title);
                            title.setTextColor(color);
                        }
                    }
                }
            }
        }

        /**
         * Returns the row layout for the current theme, using the same rule as onCreateView.
         */
        @Override
        public final int d()
        {
            if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            else
            {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Fills one row. convertView must contain row_label, row_value and icon, which is assumed
         * to hold for both layouts that d() returns; a missing id would throw here.
         */
        @Override
        public final View a(a_2.c_2 cardItem, View convertView)
        {
            TextView label = convertView.findViewById(R.id.row_label);
            TextView value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);
            AccountCardItem item = (AccountCardItem) cardItem;
            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            // Every row icon gets the same tint: alpha 200 of 255, so slightly see-through, over
            // RGB 60, 178, 239.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }
    }
    
    /**
     * Card listing the forum-wide actions. Like AccountCard, it reads the account state when
     * built, and a new instance is made on each load.
     */
    public final class ForumCard extends a_2
    {
        private List<a_2.c_2> items;

        public ForumCard(Context context)
        {
            super(context);
        }

        @Override
        protected final i a()
        {
            ForumCardHeader header = new ForumCardHeader(v);
            // No imageUrl is set on this header, so ForumCardHeader.a(View) takes its empty branch
            // and hides the icon.
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b()
        {
            a(false);
        }

        @Override
        protected final List<a_2.c_2> c()
        {
            items = new ArrayList<a_2.c_2>();

            // The people row needs a loaded config and an unrestricted account, plus either
            // peopleFlag exactly "1" or a signed-in user. Example: peopleFlag "0" shows the row
            // when signed in and hides it when signed out; a null config hides it in every case.
            if (account.config != null && !account.isRestricted()
                    && (account.config.peopleFlag != null && account.config.peopleFlag.equals("1") || account.isSignedIn()))
            {
                ForumCardItem item = new ForumCardItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            
            // Statistics is added with no condition, so this card always has at least one row.
            ForumCardItem item = new ForumCardItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);   

            return items;
        }

        public final class ForumCardItem extends a_2.a_3
        {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public ForumCardItem(it.gmariotti.cardslib.library.a.b_2 parentCard)
            {
                super(parentCard);

                a(new a_2.d_2()
                {
                    @Override
                    public final void a(a_2.c_2 cardItem)
                    {
                        // The cast assumes every row here is a ForumCardItem, as c() builds them.
                        // Any action other than STATISTICS or PEOPLE does nothing.
                        ForumCardItem item = (ForumCardItem)cardItem;
                        if (item.action.equals("STATISTICS"))
                        {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.action.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        public final class ForumCardHeader extends i
        {
            public String imageUrl;
            public ForumCardHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view)
            {
                if (view != null)
                {
                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null)
                    {
                    	try
                        {
                    		// Unlike AccountCardHeader, an empty URL hides the icon here instead
                    		// of showing a default avatar.
                    		if (TextUtils.isEmpty(imageUrl))
                    		{
                    			icon.setVisibility(View.GONE);
                    		}
                    		else
                    		{
                                icon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
                                        .a(false).a(icon.getController()).c());
                    		}
                        }
                        catch (Exception e)
                        {
                            ErrorHandler.handle(e);
                        }                     	
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null)
                    {
                        title.setText(A);
                        if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
                        {
                            int color = appContext.getResources().getColor(R.color.theme_dark_title);
                            title.setTextColor(color);
                        }
                        else
                        {
                            int color = appContext.getResources().getColor(R.color.theme_light_title);
                            title.setTextColor(color);
                        }
                    }
                }
            }
        }

        @Override
        public final int d()
        {
            if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            else
            {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public final View a(a_2.c_2 cardItem, View convertView)
        {
            TextView label = convertView.findViewById(R.id.row_label);
            TextView value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);
            ForumCardItem item = (ForumCardItem) cardItem;
            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }
    }
    
    /**
     * Finishes a sign-out that the confirmation dialog has started, then reloads the cards.
     */
    private final class RefreshUserTask extends BackgroundTask
    {
        @Override
        protected final void onPreExecute()
        {
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final Object doInBackground()
        {
            // The in-memory token and secret are cleared after the signOut call. The stored copies
            // were already cleared by the dialog handler before this task ran.
            appContext.forumManager.signOut(moduleId);
            appContext.forumManager.token = null;
            appContext.forumManager.secret = null;
            // onPostExecute does not read the result.
            return null;
        }

        /**
         * If the fragment is still attached, the cards are loaded again, so that they show the
         * signed-out account.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            try
            {
                if (!isAdded())
                {
                    return;
                }
                loadTask = new LoadCardsTask();
                loadTask.execute();
            } catch (Exception ex)
            {
                ErrorHandler.handle(ex);
            }
        }
    }

    /**
     * Shows the progress bar, runs load() off the UI thread, then rebuilds and shows both cards
     * and fades the progress bar out.
     */
    private final class LoadCardsTask extends BackgroundTask
    {
        @Override
        protected final void onPreExecute()
        {
            try
            {
                // getView() is null before the view exists or after it is destroyed. The resulting
                // exception is reported rather than stopping the load.
                ProgressBar progress = getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex)
            {
                ErrorHandler.handle(ex);
            }
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final Object doInBackground()
        {
            // onPostExecute ignores this Boolean, so a failed load still rebuilds the cards from
            // whatever state the account has, such as signed-out rows.
            return load();
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // If the fragment is no longer attached, nothing happens, since building the cards
            // needs getString and getActivity.
            if (isAdded())
            {  
            	// The new card reads the account when built, so it reflects any config or user
            	// that load() obtained.
            	AccountCard accountCardData = new AccountCard(appContext);
            	accountCardData.w();
	            // getCard() is null only on the first completed load; each later load takes the
	            // else branch with its new card.
	            if (accountCard.getCard() == null)
	            {
	            	accountCard.setCard(accountCardData);
	            } else
	            {
	            	accountCard.a(accountCardData);
	            }
	            accountCard.setVisibility(View.VISIBLE);
            	
	            ForumCard forumCardData = new ForumCard(appContext);
	            forumCardData.w();
	            if (forumCard.getCard() == null)
	            {
	                forumCard.setCard(forumCardData);
	            } else
	            {
	                forumCard.a(forumCardData);
	            }
	            forumCard.setVisibility(View.VISIBLE);
                try
				{
                	// The view can be gone by the time the load ends. In that case the progress
                	// bar is left alone.
                	if (getView() != null)
				    {
                		ProgressBar progressBar = getView().findViewById(R.id.progress);
					    
					    // ProgressHideListener sets the bar to GONE once the fade finishes, so it
					    // does not reappear.
					    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					    anim.setAnimationListener(new ProgressHideListener(progressBar));
					    progressBar.startAnimation(anim);	
				    }
				}
				catch (Exception ex)
				{
					ErrorHandler.handle(ex);
				}
            }
        }

        /**
         * Loads the config first, then the user. The first exception is reported and ends the
         * method with false, so a failing loadConfig means loadUser is never tried.
         */
        private Boolean load()
        {
            try
            {
                // The config is loaded only while it is null. Once set, later loads skip the
                // request.
                if (account.config == null)
                {
                	appContext.forumManager.loadConfig(moduleId);
                }
                
                // Credentials are restored from preferences only if the manager has none, and they
                // must be set before loadUser runs. An account whose user is already set makes no
                // request.
                if (account.user == null)
                {
                	if (!appContext.forumManager.hasCredentials())
                	{
                		String token = appContext.preferences.getForumToken(account);
                		String secret = appContext.preferences.getForumSecret(account);
                		appContext.forumManager.setCredentials(token, secret);
                	}
                	appContext.forumManager.loadUser(moduleId);
                }
            }
            catch (Exception ex)
            {
                ErrorHandler.handle(ex);
                return false;
            }

            return true;
        }
    }
}
