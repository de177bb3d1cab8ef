/*
 * Adapts the fragment framework's untyped transition calls to TransitionBase and TransitionSet by
 * casting each Object argument. Target edits walk nested sets recursively: addTargets fills only
 * leaf transitions that target nothing yet, and replaceTargets swaps views only in leaves whose
 * targets match the old list exactly. The merge methods build new TransitionSet containers. The
 * schedule methods attach listeners that act when a transition starts or ends, and each listener
 * removes itself at the end.
 */
package app.common;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransitionImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link FragmentTransitionImpl} backed by {@link TransitionBase}.
 */
public class TransitionImpl extends FragmentTransitionImpl {

	// True when the transition targets ids, names or types.
	private static boolean hasEmptyTarget(TransitionBase transition) {
		// addTargets and replaceTargets skip transitions for which this returns true, so those
		// that select by id, name or type keep their own selection.
		return !FragmentTransitionImpl.isNullOrEmpty(transition.getTargetIds()) ||
			   !FragmentTransitionImpl.isNullOrEmpty(transition.getTargetNames()) ||
				!FragmentTransitionImpl.isNullOrEmpty(transition.getTargetTypes());
	}

	/*
	 * Class Overrides
	 */

	@Override
	public void swapSharedElementTargets(Object o, ArrayList list, ArrayList list1) {
		TransitionSet transitionset = (TransitionSet)o;
		if (transitionset != null) {
			// The set's own targets are replaced with list1, then replaceTargets swaps list for list1 in nested
			// transitions.
			transitionset.getTargets().clear();
			transitionset.getTargets().addAll(list1);
			replaceTargets(transitionset, list, list1);
		}
	}

	@Override
	public Object wrapTransitionInSet(Object o) {
		// A single transition is wrapped in a new set; null stays null.
		if (o == null) {
			return null;
		} else {
			TransitionSet transitionset = new TransitionSet();
			transitionset.addTransition((TransitionBase)o);
			return transitionset;
		}
	}

	@Override
	public void addTarget(Object o, View view) {
		if (o != null) {
			((TransitionBase)o).addTarget(view);
		}
	}

	@Override
	public void addTargets(Object o, ArrayList list) {
		TransitionBase transition = (TransitionBase)o;
		if (transition == null) {
			return;
		}
		// Sets pass the views down to every child; each leaf decides for itself.
		if (transition instanceof TransitionSet) {
			TransitionSet transitionset = (TransitionSet)transition;
			int i = transitionset.getTransitionCount();
			for (int j = 0; j < i; j++) {
				addTargets(transitionset.getTransitionAt(j), list);
			}

		} else if (!hasEmptyTarget(transition) && FragmentTransitionImpl.isNullOrEmpty(transition.getTargets())) {
			int k = list.size();
			for (int l = 0; l < k; l++) {
				transition.addTarget((View)list.get(l));
			}

		}
	}

	@Override
	public void beginDelayedTransition(ViewGroup viewgroup, Object o) {
		TransitionGroupUtil.beginDelayedTransition(viewgroup, (TransitionBase)o);
	}

	@Override
	public boolean canHandle(Object o) {
		// Only TransitionBase objects are accepted; the other methods cast without checking, so
		// they rely on this.
		return o instanceof TransitionBase;
	}

	@Override
	public Object cloneTransition(Object o) {
		if (o != null) {
			return ((TransitionBase)o).clone();
		} else {
			return null;
		}
	}

	@Override
	public Object mergeTransitionsInSequence(Object o, Object o1, Object o2) {
		TransitionBase transition = (TransitionBase)o;
		TransitionBase transition1 = (TransitionBase)o1;
		TransitionBase transition2 = (TransitionBase)o2;
		// Cases: if o and o1 both exist they become a set with setOrdering(1); if only one exists
		// it is used unwrapped; if neither exists the result is null. A non-null o2 is then put in
		// a new set after that result. Example: o null, o1 B, o2 C gives set {B, C}; with o2 null,
		// B is returned as is.
		if (transition != null && transition1 != null) {
			transition = (new TransitionSet()).addTransition(transition).addTransition(transition1).setOrdering(1);
		} else if (transition == null) {
			if (transition1 != null) {
				transition = transition1;
			} else {
				transition = null;
			}
		}
		if (transition2 != null) {
			TransitionSet transitionset = new TransitionSet();
			if (transition != null) {
				transitionset.addTransition(transition);
			}
			transitionset.addTransition(transition2);
			return transitionset;
		} else {
			return transition;
		}
	}

	@Override
	public Object mergeTransitionsTogether(Object o, Object o1, Object o2) {
		// Always returns a set, which is empty when all three arguments are null.
		TransitionSet transitionset = new TransitionSet();
		if (o != null) {
			transitionset.addTransition((TransitionBase)o);
		}
		if (o1 != null) {
			transitionset.addTransition((TransitionBase)o1);
		}
		if (o2 != null) {
			transitionset.addTransition((TransitionBase)o2);
		}
		return transitionset;
	}

	@Override
	public void removeTarget(Object o, View view) {
		if (o != null) {
			((TransitionBase)o).removeTarget(view);
		}
	}

	@Override
	public void replaceTargets(Object o, ArrayList list, ArrayList list1) {
		TransitionBase transition = (TransitionBase)o;
		if (transition instanceof TransitionSet) {
			TransitionSet transitionset = (TransitionSet)transition;
			int i = transitionset.getTransitionCount();
			for (int j = 0; j < i; j++) {
				replaceTargets(transitionset.getTransitionAt(j), list, list1);
			}

			return;
		} else if (!hasEmptyTarget(transition)) {
			List list2 = transition.getTargets();
			if (list2.size() == list.size() && list2.containsAll(list)) {
				int k = list1 != null ? list1.size() : 0;
				for (int l = 0; l < k; l++) {
					transition.addTarget((View)list1.get(l));
				}

				for (int i1 = -1 + list.size(); i1 >= 0; i1--) {
					transition.removeTarget((View)list.get(i1));
				}

				return;
			}
		}
	}

	@Override
	public void scheduleHideFragmentView(Object o, final View target, final ArrayList views) {
		((TransitionBase) o).addListener(new TransitionBase.TransitionListener() {
				public void onTransitionCancel(TransitionBase transition) {}
				public void onTransitionStart(TransitionBase transition) {}
				public void onTransitionPause(TransitionBase transition) {}
				// When the transition ends, the listener detaches, the fragment view is set to
				// GONE and each given view to VISIBLE; a cancel does none of this.
				public void onTransitionEnd(TransitionBase transition) {
					transition.removeListener(this);
					target.setVisibility(View.GONE);
					int i = views.size();
					for (int j = 0; j < i; j++) {
						((View)views.get(j)).setVisibility(View.VISIBLE);
					}
				}
				public void onTransitionResume(TransitionBase transition) {}
			}
		);
	}

	@Override
	public void scheduleRemoveTargets(Object o, final Object enter, final ArrayList enterViews, final Object shared, final ArrayList sharedViews, final Object exit,final ArrayList exitViews) {
		((TransitionBase)o).addListener(new TransitionCallback() {
			@Override
			public void onTransitionStart(TransitionBase transition) {
				if (enter != null) {
					TransitionImpl.this.replaceTargets(enter, enterViews, null);
				}
				if (shared != null) {
					TransitionImpl.this.replaceTargets(shared, sharedViews, null);
				}
				if (exit != null) {
					TransitionImpl.this.replaceTargets(exit, exitViews, null);
				}
			}

			@Override
			public void onTransitionEnd(TransitionBase transition) {
				transition.removeListener(this);
			}

		});
	}

	@Override
	public void setEpicenter(Object o, Rect epicenter) {
		if (o != null) {
			((TransitionBase) o).setEpicenterCallback(new TransitionBase.EpicenterCallback() {});
		}
	}

	@Override
	public void setEpicenter(Object o, View view) {
		if (view != null) {
			TransitionBase transition = (TransitionBase)o;
			final Rect epicenter = new Rect();
			getBoundsOnScreen(view, epicenter);
			transition.setEpicenterCallback(
					new TransitionBase.EpicenterCallback() {
					} 
				);
		}
	}

	/**
	 * Clears the set's targets, adds each shared view together with its children found by
	 * breadth-first search, then adds view to both the set's targets and the caller's list.
	 * Because the set is a TransitionSet, addTargets then passes the enlarged list to every child
	 * that targets nothing yet.
	 */
	@Override
	public void setSharedElementTargets(Object o, View view, ArrayList list) {
		TransitionSet transitionset = (TransitionSet)o;
		List list1 = transitionset.getTargets();
		list1.clear();
		int i = list.size();
		for (int j = 0; j < i; j++) {
			FragmentTransitionImpl.bfsAddViewChildren(list1, (View)list.get(j));
		}

		list1.add(view);
		list.add(view);
		addTargets(transitionset, list);
	}

}
