package com.wellaren.data;

/**
 * The app's settings, named as in assets/metadata.json.
 */
public class Metadata
{
    /** "DARK" for the dark theme; any other value is the light one. */
    public String PrimaryBgColor;
    public String ActionBarBgColor;
    public long	  ForumModuleId;
    public String ForumUrl;
}
