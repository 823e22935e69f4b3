/*
 * Stand-in for androidx.fragment.app.Fragment (an AAR with many more AARs behind it): a
 * LifecycleOwner with a view and a view lifecycle owner. The host drives it through the perform*
 * calls, as a FragmentManager would.
 */
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import standin.lifecycle.StandInLifecycle;

public class Fragment implements LifecycleOwner {
    private final StandInLifecycle lifecycle = new StandInLifecycle(this);
    private StandInLifecycle viewLifecycle;
    private final LifecycleOwner viewLifecycleOwner = () -> viewLifecycle;
    private View view;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @NonNull
    public LifecycleOwner getViewLifecycleOwner() {
        if (viewLifecycle == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null");
        }
        return viewLifecycleOwner;
    }

    public View getView() {
        return view;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Here no onCreate, onViewCreated, onDestroyView or onDestroy hook exists or runs; the
     * library's Fragment calls each of them around these lifecycle moves.
     */
    public void performCreate() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public void performCreateView(@NonNull LayoutInflater inflater, ViewGroup container) {
        view = onCreateView(inflater, container, null);
        if (view != null) {
            viewLifecycle = new StandInLifecycle(viewLifecycleOwner);
            viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
    }

    public void performDestroyView() {
        if (viewLifecycle != null) {
            viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        viewLifecycle = null;
        view = null;
    }

    public void performDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }
}
