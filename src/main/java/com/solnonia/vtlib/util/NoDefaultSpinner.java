/*
 * Makes a spinner that shows its prompt until an item is picked. setAdapter wraps the given
 * adapter in a dynamic proxy. The proxy's handler answers getView calls with a negative position
 * by inflating a plain item view holding the prompt, and forwards every other call to the wrapped
 * adapter. setAdapter then sets the AdapterView's next and current selected positions to -1, the
 * position the proxy answers with the prompt. The setSelection overrides also report reselection
 * of the current item to the listener.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A spinner that starts with no item selected and shows its prompt text
 * as the initial view.
 */
@SuppressWarnings("WeakerAccess")
public class NoDefaultSpinner extends AppCompatSpinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private class PromptAdapterHandler implements InvocationHandler {
        private SpinnerAdapter delegate;
        private Method getViewMethod;

        private PromptAdapterHandler(SpinnerAdapter delegate) {
            this.delegate = delegate;

            try {
                // Looked up once so invoke can recognise getView by Method equality; a lookup
                // failure is rethrown unchecked.
                getViewMethod = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getItemView(int pos, View convertView, ViewGroup parent) {
            if (pos < 0) {
                // A new view is inflated on each call rather than reusing convertView, from the
                // platform's simple spinner item layout, which the cast requires to be a TextView.
                TextView v = (TextView) ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(android.R.layout.simple_spinner_item, parent, false);
                v.setText(getPrompt());
                return v;
            }

            return delegate.getView(pos, convertView, parent);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Only getView with a negative position is intercepted; every other method,
                // including getView for real items, runs on the delegate with the original
                // arguments.
                return method.equals(getViewMethod) && (Integer) args[0] < 0 ?
                        getItemView((Integer) args[0], (View) args[1], (ViewGroup) args[2]) :
                        method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers see the delegate's own exception;
                // other reflection failures are wrapped unchecked.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected SpinnerAdapter wrapAdapter(final SpinnerAdapter adapter) {
        // The proxy implements only SpinnerAdapter, so the spinner sees none of the delegate's
        // other interfaces. A null adapter fails here, because its class is needed to get a class
        // loader.
        return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new PromptAdapterHandler(adapter));
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The reset runs after super.setAdapter so that the -1 positions are the ones left in
        // place.
        super.setAdapter(wrapAdapter(adapter));

        try {
            // Both hidden AdapterView setters are reached by reflection; if either is missing or
            // inaccessible, setAdapter throws a RuntimeException.
            Method setNextSelectedPositionInt = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            setNextSelectedPositionInt.setAccessible(true);
            setNextSelectedPositionInt.invoke(this, -1);
            Method setSelectedPositionInt = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            setSelectedPositionInt.setAccessible(true);
            setSelectedPositionInt.invoke(this, -1);
        } catch (Exception e) {
            //noinspection ProhibitedExceptionThrown
            throw new RuntimeException(e);
        }
    }

    private void notifyItemSelected(int pos) {
        // Fires only when the requested position equals the current selection, that is, when the
        // same item is chosen again; the listener gets the current selected view and id.
        if (getOnItemSelectedListener() != null && pos == this.getSelectedItemPosition()) {
            getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), pos, this.getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        // The listener is notified before super.setSelection, so the comparison is made against
        // the selection held before this call.
        notifyItemSelected(position);
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Without animation no reselection notice is sent, and only the superclass handles the
        // call.
        if (animate) {
            notifyItemSelected(position);
        }
        super.setSelection(position, animate);
    }
}
