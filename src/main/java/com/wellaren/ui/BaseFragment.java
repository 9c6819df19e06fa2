/*
 * Empty abstract Fragment base that screen fragments can extend.
 */
package com.wellaren.ui;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment
{
}
