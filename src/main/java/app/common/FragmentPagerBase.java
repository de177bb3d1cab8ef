/*
 * Thin base that hands the FragmentManager to FragmentPagerAdapter; subclasses supply the pages
 * and their count.
 */
package app.common;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Base of the tab pager adapters: a FragmentPagerAdapter that keeps its fragments in the
 * FragmentManager, so each page's fragment is made once and found again by its tag.
 */
public abstract class FragmentPagerBase extends FragmentPagerAdapter {

	public FragmentPagerBase(FragmentManager fm) {
		super(fm);
	}
}
