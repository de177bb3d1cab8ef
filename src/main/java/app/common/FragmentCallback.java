/*
 * A callback that is told which fragment was attached through which fragment manager.
 */
package app.common;

import androidx.fragment.app.Fragment;

public interface FragmentCallback {
	void onFragmentAttached(androidx.fragment.app.FragmentManager fragmentManager, Fragment fragment);
}
