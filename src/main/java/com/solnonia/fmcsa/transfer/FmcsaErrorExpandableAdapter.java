/*
 * Feeds an ExpandableListView with transfer validation errors. Each error in the list is one group
 * row and has exactly one child row that holds its detail text. A group row shows a plus or minus
 * icon for its expanded state, a card tinted by error type, the type's name, and the message with
 * its line and column range. A child row renders the detail as HTML. Both kinds of row reuse a
 * recycled view when one is given and find their inner views through small holder classes.
 */
package com.solnonia.fmcsa.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.AppColors;
import app.DrawableRes;
import app.IdRes;
import app.LayoutRes;

import com.solnonia.hos.model.impl.FmcsaResponseModel;
import com.solnonia.hos.model.impl.FmcsaResponseModel.FmcsaValidationStatus;
import com.solnonia.vtlib.util.extensions.HtmlUtils;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FmcsaErrorExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final int layoutResId;
    /**
     * Kept by reference, and group counts and positions are read from it on every call.
     */
    private final List<FmcsaResponseModel.Error> errors;
    // Card colors for Error, Warning and Information rows
    private final int[] statusColors;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        View view2;
        if (view == null) {
            // A new child row is inflated only when the list has no recycled view to offer.
            view2 = LayoutInflater.from(this.context).inflate(LayoutRes.fmcsa_data_transfer_error_details, parent, false);
        } else {
            view2 = view;
        }
        Intrinsics.checkExpressionValueIsNotNull(view2, "view");
        // The holder comes from the view's tag. When the tag is empty, a new holder is built by
        // looking the inner views up again.
        ChildViewHolder holder = (ChildViewHolder) view2.getTag();
        if (holder == null) {
            holder = new ChildViewHolder(view2);
        }
        // The detail text is set only when the row view itself is a TextView. A null detail clears
        // the text.
        if (view2 instanceof TextView) {
            TextView textView = holder.getTextView();
            String child = getChild(groupPosition, childPosition);
            textView.setText(child != null ? HtmlUtils.fromHtmlString(child) : null);
        }
        return view2;
    }

    @Override
    public int getGroupCount() {
        return this.errors.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        View view2;
        int colorRes;
        if (view == null) {
            view2 = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
        } else {
            view2 = view;
        }
        Intrinsics.checkExpressionValueIsNotNull(view2, "view");
        GroupViewHolder holder = (GroupViewHolder) view2.getTag();
        if (holder == null) {
            holder = new GroupViewHolder(view2);
        }
        // Expanded groups show the minus icon and collapsed groups show the plus icon.
        if (isExpanded) {
            holder.getExpandIcon().setImageResource(DrawableRes.stateful_minus_icon);
        } else {
            holder.getExpandIcon().setImageResource(DrawableRes.stateful_plus_icon);
        }
        FmcsaResponseModel.Error error = getGroup(groupPosition);
        FmcsaValidationStatus fmcsaValidationStatus = error.getErrorType();
        int[] iArr = this.statusColors;
        FmcsaValidationStatus fmcsaValidationStatus2 = fmcsaValidationStatus;
        // Error picks index 0 and Warning picks index 1. Information, any other value and a null
        // type all fall back to index 2.
        if (fmcsaValidationStatus2 != null) {
            switch (fmcsaValidationStatus2) {
                case Error:
                    colorRes = iArr[0];
                    break;
                case Warning:
                    colorRes = iArr[1];
                    break;
                case Information:
                    colorRes = iArr[2];
                    break;
                default:
                    colorRes = iArr[2];
                    break;
            }
        } else {
            colorRes = iArr[2];
        }
        int color = ContextCompat.getColor(this.context, colorRes);
        holder.getCardView().setCardBackgroundColor(color);
        // A null type sets the label text to null, so the label shows empty.
        holder.getTypeView().setText(fmcsaValidationStatus2 != null ? fmcsaValidationStatus2.name() : null);
        String errorMessage = error.getMessage() + ", Line: " + error.getLine() + ", Columns: " + error.getStart() + "-" + error.getEnd();
        holder.getMessageView().setText((CharSequence) errorMessage);
        return view2;
    }

    /**
     * Returns the group's detail for any child position, since each group has only one child.
     */
    @Override
    public String getChild(int groupPosition, int childPosition) {
        return this.errors.get(groupPosition).getDetail();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    /**
     * Every group has exactly one child, the detail row.
     */
    @Override
    public int getChildrenCount(int i) {
        return 1;
    }

    @Override
    public FmcsaResponseModel.Error getGroup(int groupPosition) {
        return this.errors.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    /**
     * Ids are plain positions, so they do not follow an item when the list changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return false;
    }

    public FmcsaErrorExpandableAdapter(Context context, int layoutResId, List<FmcsaResponseModel.Error> fmcsaErrorList) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fmcsaErrorList, "fmcsaErrorList");
        this.context = context;
        this.layoutResId = layoutResId;
        this.errors = fmcsaErrorList;
        // The order matters, because getGroupView chooses index 0, 1 or 2 by error type.
        this.statusColors = new int[]{AppColors.time_remaining_material_red, AppColors.time_remaining_material_amber, AppColors.gray44};
    }

    /**
     * Caches the four views of a group row. Each lookup must find a view of the expected type, or
     * construction throws.
     */
    private static final class GroupViewHolder {
        private final TextView messageView;
        private final CardView cardView;
        private final TextView typeView;
        private final ImageView expandIcon;

        public GroupViewHolder(View row) {
            Intrinsics.checkParameterIsNotNull(row, "row");
            View view = row.findViewById(IdRes.errorMessageTv);
            Intrinsics.checkExpressionValueIsNotNull(view, "row.findViewById(R.id.errorMessageTv)");
            this.messageView = (TextView) view;
            View view1 = row.findViewById(IdRes.errorTypeCv);
            Intrinsics.checkExpressionValueIsNotNull(view1, "row.findViewById(R.id.errorTypeCv)");
            this.cardView = (CardView) view1;
            View view2 = row.findViewById(IdRes.errorTypeTv);
            Intrinsics.checkExpressionValueIsNotNull(view2, "row.findViewById(R.id.errorTypeTv)");
            this.typeView = (TextView) view2;
            View view3 = row.findViewById(IdRes.expandIndicatorIcon);
            Intrinsics.checkExpressionValueIsNotNull(view3, "row.findViewById(R.id.expandIndicatorIcon)");
            this.expandIcon = (ImageView) view3;
        }

        public final TextView getMessageView() {
            return this.messageView;
        }

        public final CardView getCardView() {
            return this.cardView;
        }

        public final TextView getTypeView() {
            return this.typeView;
        }

        public final ImageView getExpandIcon() {
            return this.expandIcon;
        }
    }

    /**
     * Caches the detail TextView of a child row. A missing view makes construction throw.
     */
    private static final class ChildViewHolder {
        private final TextView textView;

        public ChildViewHolder(View row) {
            Intrinsics.checkParameterIsNotNull(row, "row");
            View view = row.findViewById(IdRes.errorDetailsTv);
            Intrinsics.checkExpressionValueIsNotNull(view, "row.findViewById(R.id.errorDetailsTv)");
            this.textView = (TextView) view;
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }
}
