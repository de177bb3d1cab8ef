package app.common;

/**
 * Base of the tabbed screens (a pager of fragments under a tab strip); they need nothing beyond
 * BaseActivity.
 */
public class BaseActivity2 extends BaseActivity {
}
