/*
 * Shows ten buttons, one per CmdState, and lets the driver move the stored state one step forward.
 * refreshButtons marks the current state's button and enables only the next state's button,
 * finding both by the state-name tag set in bindStateButton. A click either writes the next state
 * at once, when isChangeValid returns null, or asks for confirmation; the answer arrives in
 * onActivityResult through the target fragment with request code 0. The state lives in the
 * CommandAlkonPrefs instance that CmdMainActivity also listens to.
 */
package com.solnonia.hvat.commandalkon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.DrawableRes;
import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ConfirmationDialog;

import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPrefs;
import com.solnonia.hvat.commandalkon.state.CmdState;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.util.BaseVtFragment;

public class CmdMainFragment extends BaseVtFragment implements View.OnClickListener {

    private final int stateIndex = 0;
    /**
     * The order must match the indices passed to bindStateButton in onCreateView; stateButtons has
     * the same ten slots.
     */
    private final CmdState[] states = {
            CmdState.DLI,
            CmdState.ISV,
            CmdState.LDS,
            CmdState.TJB,
            CmdState.AJB,
            CmdState.POU,
            CmdState.WSH,
            CmdState.TPL,
            CmdState.IYD,
            CmdState.OSV
    };

    private Button[] stateButtons = new Button[10];
    private CommandAlkonPrefs stateManager;

    public CmdMainFragment() {
    }

    private void bindStateButton(View root, int index, int viewId) {
        CmdState state = states[index];
        Button b = (Button) root.findViewById(viewId);
        // The state name as tag lets refreshButtons find each button with findViewWithTag.
        b.setTag(state.name());
        b.setText(state.getStateName());
        stateButtons[index] = b;
        b.setOnClickListener(this);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one set on the confirmation dialog in onClick, and
        // BUTTON_POSITIVE is its confirm button, so the change happens only when the user
        // confirms. Any other result only refreshes.
        if (requestCode == 0 && resultCode == DialogInterface.BUTTON_POSITIVE) {
            CmdState state = stateManager.getState();
            // The state is read again at confirm time, so the change goes to whatever follows the
            // state stored then.
            stateManager.setState(state.changeNextState(getUserSession()));
        }

        refreshButtons();
    }

    @Override public void onClick(View v) {
        // The clicked view is not read: a click always moves to the current state's next state,
        // and refreshButtons leaves only that button enabled.
        CmdState state = stateManager.getState();
        WorkOrder workOrder = getAppComponent().getWorkOrderTimeTracker().getWorkOrderForUser(
                getUserPrefs());

        // Blocks the move into LDS while the user has no work order, showing an error instead.
        if (state.getNextState() == CmdState.LDS && workOrder == null) {
            AlertDialogFragment.Companion.newInstance(getString(StringRes.error_invalid_state_change_title),
                    getString(StringRes.error_invalid_state_change_message),
                    getString(StringRes.ok), null).show(requireFragmentManager(), null);
            return;
        }

        // A null result means the change is allowed; otherwise it is the reason to show the user.
        String noChangeMsg = state.isChangeValid(getUserSession());
        if (noChangeMsg == null) {
            stateManager.setState(state.changeNextState(getUserSession()));
            refreshButtons();
        } else {
            // For a reason "X", the dialog text is "X", a blank line, then the confirm-anyway
            // prompt.
            String msg = noChangeMsg + "\n\n" + getString(StringRes.confirm_change_status_anyway);
            ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(getString(StringRes.cmd_change_state), msg, null);

            // Request code 0 is the one onActivityResult checks before applying the change.
            dialog.setTargetFragment(this, 0);
            dialog.show(requireFragmentManager(), null);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.stateManager = CommandAlkonPrefs.getInstance(getActivity().getApplicationContext());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.cmd_main_fragment, container, false);

        bindStateButton(root, 0, IdRes.btnDLI);
        bindStateButton(root, 1, IdRes.btnISV);
        bindStateButton(root, 2, IdRes.btnLDS);
        bindStateButton(root, 3, IdRes.btnTJB);
        bindStateButton(root, 4, IdRes.btnAJB);
        bindStateButton(root, 5, IdRes.btnPOU);
        bindStateButton(root, 6, IdRes.btnWSH);
        bindStateButton(root, 7, IdRes.btnTPL);
        bindStateButton(root, 8, IdRes.btnIYD);
        bindStateButton(root, 9, IdRes.btnOSV);

        return root;
    }

    @Override public void onResume() {
        super.onResume();
        refreshButtons();
    }

    public void refreshButtons() {
        CmdState currentState = stateManager.getState();
        // When no button carries a state's tag these are null and no button matches them, so all
        // ten are disabled.
        Button currentStateBtn = (Button) getView().findViewWithTag(currentState.name());
        Button nextStateBtn = (Button) getView().findViewWithTag(currentState.getNextState()
                .name());

        for (Button b : stateButtons) {
            styleButton(b, currentStateBtn, nextStateBtn);
        }
    }

    private void styleButton(Button button, Button currentStateBtn, Button nextStateBtn) {
        // Buttons are matched by identity, not by tag or text.
        if (button == currentStateBtn) {
            button.setEnabled(false);
            button.setBackgroundResource(DrawableRes.cmd_alkon_btn_current_state);
        } else if (button == nextStateBtn) {
            button.setEnabled(true);
            button.setBackgroundResource(DrawableRes.cmd_alkon_btn_selector);
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(DrawableRes.cmd_alkon_btn_selector);
        }
    }
}
