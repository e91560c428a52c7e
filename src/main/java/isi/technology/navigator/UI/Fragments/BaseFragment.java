/*
 * Gives the app's fragments a common base. After the view exists it calls the abstract
 * setUIContent so that each subclass can bind its widgets. It also offers helpers that build a
 * fragment transaction, push an order detail screen with shared-element transitions, and hide the
 * soft keyboard. DetailsTransition supplies the animation that moves shared elements between the
 * list and the detail screen.
 */
package isi.technology.navigator.UI.Fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the view passed in is already attached to this fragment and
        // subclasses can look up their widgets safely.
        setUIContent(view);
    }

    public abstract void setUIContent(View view);

    /**
     * Prefers this fragment's own manager and falls back to the activity's support manager when
     * that is null. Either way the transaction comes back with the open animation set, and the
     * caller still has to add, replace and commit it.
     */
    protected FragmentTransaction getFragmentTransaction(){

        FragmentTransaction ft = null;
        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null)
            ft =  getFragmentManager().beginTransaction();
        else
            ft = getActivity().getSupportFragmentManager().beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        return ft;
    }

    /**
     * Adds the detail screen on top of the container instead of replacing it, so the current
     * fragment stays underneath with its view intact, and Back pops back to it.
     */
    protected void openOrderDetailFragment(Bundle bundle, int idFragmentContent){

        OrderDetailFragment fragment = new OrderDetailFragment();

        // These transition calls are skipped below API 21, so the detail screen then opens without
        // shared-element animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            fragment.setSharedElementEnterTransition(new DetailsTransition());
            fragment.setEnterTransition(new Fade());
            // Sets a fade on this fragment, not on the new one, so the current list fades out as
            // the detail fades in.
            setExitTransition(new Fade());
            fragment.setSharedElementReturnTransition(new DetailsTransition());
        }

        if (bundle != null)
            fragment.setArguments(bundle);

        if (getActivity() != null) {
            try {

                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(idFragmentContent, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            catch (IllegalStateException e){
                // commit throws IllegalStateException once the activity has saved its state; the
                // catch drops the navigation instead of crashing.
                e.printStackTrace();
            }
        }
    }

    public void closeKeyboard(View view){

        try {

            // getContext is null when the fragment is detached; the resulting NullPointerException
            // is caught, and then the keyboard is simply left open.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs bounds, transform and image changes at the same time, so a shared view moves, scales
     * and re-crops as one animation.
     */
    public class DetailsTransition extends TransitionSet {

        public DetailsTransition() {
            init();
        }

        /**
         * This constructor allows the transition to be inflated from XML attributes; it runs the
         * same init as the no-argument constructor.
         */
        public DetailsTransition(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds())
                    .addTransition(new ChangeTransform())
                    .addTransition(new ChangeImageTransform());
        }
    }
}
