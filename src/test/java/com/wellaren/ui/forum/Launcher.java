package com.wellaren.ui.forum;

import com.ld.shadow.lady.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in forum server and the app under Robolectric, and prints what the forum
 * account screen shows: each card's title, then its rows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void show() throws Exception
    {
        ForumAccountFragmentTest screen = new ForumAccountFragmentTest();
        screen.setUp();
        MainActivity activity = screen.launch();
        for (int cardId : new int[] { R.id.card_account, R.id.card_forum })
        {
            java.util.List<String> texts = ForumAccountFragmentTest.texts(activity, cardId);
            System.out.println(texts.get(0) + ": " + String.join(", ", texts.subList(1, texts.size())));
        }
        ForumAccountFragmentTest.stopServer();
    }
}
