/*
 * User fields filled by ForumManager.loadUser; avatarUrl may be null.
 */
package com.wellaren.data.forum;

public class ForumUser
{
    public String userId;
    public String userName;
    public String avatarUrl;
}
