package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A screen of the larger app, opened from the forum account screen; its content is not part of
 * this project.
 */
public class ForumProfileActivity extends Activity
{
}
