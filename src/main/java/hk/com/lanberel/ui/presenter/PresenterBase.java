package hk.com.lanberel.ui.presenter;

/**
 * Loads the data of the view that it serves.
 */
public abstract class PresenterBase<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public abstract void load();
}
