package app.core.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * ArrayAdapter that keeps the list it was given (not a copy) in items, so a caller that changes
 * that list and calls notifyDataSetChanged sees the change.
 */
public abstract class ArrayAdapterBase<T> extends ArrayAdapter<T> {
    protected final List<T> items;

    public ArrayAdapterBase(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.items = objects;
    }

    public ArrayAdapterBase(Context context, int resource, T[] objects) {
        this(context, resource, Arrays.asList(objects));
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public void setDropDownRes(int dropDownRes) {
        setDropDownViewResource(dropDownRes);
    }

    public final Context getAdapterContext() {
        return getContext();
    }
}
