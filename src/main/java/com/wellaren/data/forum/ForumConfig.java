package com.wellaren.data.forum;

/**
 * A forum's settings as its server gives them; "1" means yes.
 */
public class ForumConfig
{
    public String signUpFlag;
    public String peopleFlag;
    public String guestSearchFlag;
    public String messagesFlag;
    public String conversationsFlag;
    public String restrictedFlag;
}
