package com.wellaren.manager;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum's server (HTTP and JSON at the URL in the metadata) and keeps one account a
 * module. The token and secret in memory sign the requests for the user.
 */
public class ForumManager
{
    public String token;
    public String secret;

    private final MetadataManager		  metadataManager;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    public ForumManager(MetadataManager metadataManager)
    {
        this.metadataManager = metadataManager;
    }

    public synchronized ForumAccount getAccount(long moduleId)
    {
        ForumAccount account = accounts.get(moduleId);
        if (account == null)
        {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public boolean hasCredentials()
    {
        return token != null && secret != null;
    }

    public void setCredentials(String token, String secret)
    {
        this.token = token;
        this.secret = secret;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException
    {
        JSONObject json = request("GET", "config");
        ForumConfig config = new ForumConfig();
        config.signUpFlag = json.optString("signUpFlag", null);
        config.peopleFlag = json.optString("peopleFlag", null);
        config.guestSearchFlag = json.optString("guestSearchFlag", null);
        config.messagesFlag = json.optString("messagesFlag", null);
        config.conversationsFlag = json.optString("conversationsFlag", null);
        config.restrictedFlag = json.optString("restrictedFlag", null);
        getAccount(moduleId).config = config;
    }

    /**
     * Loads the user that the credentials sign in; credentials the server refuses leave no user.
     * Without credentials nothing is asked.
     */
    public void loadUser(long moduleId) throws IOException, JSONException
    {
        if (!hasCredentials())
        {
            return;
        }
        JSONObject json = request("GET", "user");
        ForumUser user = null;
        if (json != null)
        {
            user = new ForumUser();
            user.userId = json.getString("userId");
            user.userName = json.getString("userName");
            user.avatarUrl = json.optString("avatarUrl", null);
        }
        getAccount(moduleId).user = user;
    }

    /**
     * Ends the session of the credentials on the server; false when it did not, or could not be
     * asked.
     */
    public boolean signOut(long moduleId)
    {
        try
        {
            JSONObject json = request("POST", "signout");
            return json != null && json.getBoolean("signedOut");
        }
        catch (Exception ex)
        {
            ErrorHandler.handle(ex);
            return false;
        }
    }

    /**
     * Returns the server's answer, or null when it refuses the credentials (401).
     */
    private JSONObject request(String method, String path) throws IOException, JSONException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(metadataManager.metadata.ForumUrl + path).openConnection();
        try
        {
            connection.setRequestMethod(method);
            if (hasCredentials())
            {
                connection.setRequestProperty("X-Forum-Token", token);
                connection.setRequestProperty("X-Forum-Secret", secret);
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                return null;
            }
            try (InputStream in = connection.getInputStream())
            {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
