package com.syreno.nextinit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.syreno.nextinit.view.error.NXTFrameLayout;

import java.util.HashMap;

/**
 * Base of the app's fragments: the default loader (R.id.container_loader) and error view
 * (R.id.error_view, with R.id.error_text and R.id.error_button) of the layout, the activity as
 * context and the shared element transition arguments.
 */
public class NextinitBaseFragment extends Fragment {

    /**
     * The error view of a fragment layout or of an activity's window. An error shown as blocking
     * (the version check's) stays until it is hidden as blocking too; plain hideErrorView calls,
     * such as a pull to refresh, leave it on screen.
     */
    public static class NXTErrorView {

        private View errorView;
        private TextView errorText;
        private Button errorButton;
        private NXTFrameLayout interceptor;
        private boolean blocking;

        public NXTErrorView() {
        }

        public void loadErrorView(View root) {
            errorView = root.findViewById(R.id.error_view);
            errorText = (TextView) root.findViewById(R.id.error_text);
            errorButton = (Button) root.findViewById(R.id.error_button);
        }

        /**
         * The frame under the error view; it takes no touches while an error is shown.
         */
        public void setErrorSetInterceptorInterface(NXTFrameLayout interceptor) {
            this.interceptor = interceptor;
        }

        public void showErrorView(Context context, String message) {
            show(message, null, null, false);
        }

        public void showRetryErrorMessage(Context context, String message, String buttonTitle, View.OnClickListener listener) {
            show(message, buttonTitle, listener, false);
        }

        public void hideErrorView() {
            hide(false);
        }

        void show(String message, String buttonTitle, View.OnClickListener listener, boolean blocking) {
            // OR-ing keeps a blocking error blocking when a plain error is shown over it.
            this.blocking |= blocking;
            // Views missing from the layout are skipped, but the blocking flag and the interceptor
            // are still updated.
            if (errorView != null) {
                if (errorText != null) {
                    errorText.setText(message);
                }
                if (errorButton != null) {
                    errorButton.setText(buttonTitle);
                    errorButton.setOnClickListener(listener);
                    // Without a listener the button is hidden, so a plain error shows no button
                    // even if a title is given.
                    errorButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
                }
                errorView.setVisibility(View.VISIBLE);
            }
            if (interceptor != null) {
                interceptor.setErrorSet(true);
            }
        }

        void hide(boolean blocking) {
            // A plain hide leaves a blocking error on screen. A blocking hide clears every error.
            if (this.blocking && !blocking) {
                return;
            }
            this.blocking = false;
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (interceptor != null) {
                interceptor.setErrorSet(false);
            }
        }
    }

    protected Context context;
    /**
     * Index of the shared element transition this screen was opened with, -1 for none.
     */
    protected int transitionIndex = -1;
    protected boolean hideKeyboardOnEndLoading = true;

    private final NXTErrorView errorView = new NXTErrorView();
    private View loader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null until the fragment is attached.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without this argument the index stays -1, meaning no transition.
            transitionIndex = args.getInt("NXT_extra_transition_index", -1);
        }
    }

    /**
     * The objects IntentHelper passed for the transition, by index (0 the image URL, 1 the name).
     */
    public Object getTransitionObjectForIndex(int index) {
        Bundle args = getArguments();
        // The int index is boxed to Integer for the lookup, so the map's keys must be Integers for
        // any entry to be found.
        HashMap<?, ?> objects = args == null ? null : (HashMap<?, ?>) args.getSerializable("NXT_EXTRA_TRANSITION_HASHMAP");
        return objects == null ? null : objects.get(index);
    }

    public ActionBar getSupportActionBar() {
        // Null when the fragment is not attached or its activity is not an AppCompatActivity.
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    public void loadLoader(View root) {
        setLoader(root.findViewById(R.id.container_loader));
    }

    public void setLoader(View loader) {
        this.loader = loader;
    }

    public void showLoading() {
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
        // The keyboard is hidden even when no loader was set.
        if (hideKeyboardOnEndLoading) {
            Functions.hideKeyboard(getActivity(), getView());
        }
    }

    public void setHideKeyboardOnEndLoading(boolean hideKeyboardOnEndLoading) {
        this.hideKeyboardOnEndLoading = hideKeyboardOnEndLoading;
    }

    public void loadErrorView(View root) {
        errorView.loadErrorView(root);
    }

    public void showErrorView(String message) {
        // A plain error is not blocking, so any hideErrorView() removes it.
        showErrorView(message, false);
    }

    /**
     * A blocking error stays until hideErrorView(true).
     */
    public void showErrorView(String message, boolean blocking) {
        errorView.show(message, null, null, blocking);
    }

    public void showRetryErrorMessage(String message, String buttonTitle, View.OnClickListener listener, boolean blocking) {
        errorView.show(message, buttonTitle, listener, blocking);
    }

    public void hideErrorView() {
        hideErrorView(false);
    }

    public void hideErrorView(boolean blocking) {
        errorView.hide(blocking);
    }
}
