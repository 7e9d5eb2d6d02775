/*
 * Ties a presenter to the activity lifecycle: it is created in onCreate, attached to this activity
 * only between onResume and onPause, and released from the presenter provider when the activity
 * finishes.
 */
package my.tourism.ui.base;

import android.os.Bundle;
import my.tourism.config.Action;

public abstract class PresenterActivity<PresenterType extends BasePresenter> extends BaseActivity implements ActionTarget {

    protected PresenterType presenter;

    @Override
    public void showScreenByAction(Action action, boolean needRemoveTop, Integer ivNextFragmentAnimation) {
        getNavigationUtils().showScreen(this, action, needRemoveTop, ivNextFragmentAnimation, true);
    }

    /**
     * Extra presenter classes released along with the main presenter on finish; empty unless a
     * subclass overrides it.
     */
    protected Class[] getCachedClasses() {
        return new Class[]{};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the presenter already exists while the base class's
        // onCreate runs.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }


    public abstract PresenterType createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // False when the activity is only being recreated, so presenters are released only on a
        // real finish.
        if (isFinishing()) {
            getPresenterProvider().release(presenter.getClass());
            for (Class clazz : getCachedClasses()) {
                getPresenterProvider().release(clazz);
            }
        }
    }

    @Override
    protected void onPause() {
        presenter.detachView();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.attachView(this);
    }
}
