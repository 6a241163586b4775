/*
 * Keeps the NavigationView given at construction in a class that implements c_2.
 */
package app.navigation;

import com.google.android.material.navigation.NavigationView;

import u0.c_2;

public final class NavigationViewWrapper implements c_2
{
	public final NavigationView navigationView;

	public NavigationViewWrapper(NavigationView navigationView)
	{
		this.navigationView = navigationView;
	}
}
