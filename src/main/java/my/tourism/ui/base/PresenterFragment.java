/*
 * Gives fragments a presenter that is created before the base onCreate runs and attached to this
 * fragment only between onResume and onPause. Screen actions are routed through the data manager,
 * using the host activity.
 */
package my.tourism.ui.base;

import android.os.Bundle;
import my.tourism.config.Action;

/**
 * Base fragment that creates a presenter and attaches it while resumed.
 */
public abstract class PresenterFragment<PresenterType extends BasePresenter> extends BaseFragment implements ActionTarget {

    protected PresenterType presenter;

    @Override
    public void showScreenByAction(Action action, boolean needRemoveTop, Integer ivNextFragmentAnimation) {
        getDataManager().showScreen(getActivity(), action, needRemoveTop, ivNextFragmentAnimation, true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    public abstract PresenterType createPresenter();

    @Override
    public void onPause() {
        presenter.detachView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);
    }
}
