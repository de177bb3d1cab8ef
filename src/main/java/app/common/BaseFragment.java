package app.common;

import android.content.ComponentCallbacks2;

import androidx.fragment.app.Fragment;

import com.mivedor.uticket.ui.act.main.ActMain;

/**
 * Base of the app's pager fragments: each is told through onPageShown when its tab becomes the
 * visible page.
 */
public class BaseFragment extends Fragment implements ActMain.PageShownListener, ComponentCallbacks2 {

	/**
	 * Called when this fragment's page is shown, with the page position or the result code that
	 * brought the user back to it. Does nothing unless a fragment overrides it.
	 */
	@Override
	public void onPageShown(int position) {
	}

	/** Memory-trim hint; does nothing unless a fragment overrides it. */
	@Override
	public void onTrimMemory(int level) {
	}
}
