package com.wellaren.data.forum;

/**
 * The app's account on one forum module: the forum's config once loaded, and the user while
 * signed in.
 */
public class ForumAccount
{
    public final long  moduleId;
    public ForumUser   user;
    public ForumConfig config;

    public ForumAccount(long moduleId)
    {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn()
    {
        return user != null;
    }

    public boolean allowsGuestSearch()
    {
        return config != null && "1".equals(config.guestSearchFlag);
    }

    public boolean supportsMessages()
    {
        return config != null && "1".equals(config.messagesFlag);
    }

    public boolean supportsConversations()
    {
        return config != null && "1".equals(config.conversationsFlag);
    }

    public boolean isRestricted()
    {
        return config != null && "1".equals(config.restrictedFlag);
    }
}
