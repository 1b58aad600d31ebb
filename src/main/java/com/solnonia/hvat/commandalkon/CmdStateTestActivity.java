/*
 * Debug screen, reached from CmdMainActivity's debug button, with one button for each of the ten
 * CmdState values. Clicking a button sends an app-wide broadcast with the STATE_CHANGE action,
 * carrying that state's enum name under the STATE_CHANGE_KEY extra. It reads or writes no stored
 * state itself.
 */
package com.solnonia.hvat.commandalkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.IdRes;
import app.LayoutRes;

import com.solnonia.hvat.commandalkon.state.CmdState;
import com.solnonia.vtlib.util.VtActivity;

public class CmdStateTestActivity extends VtActivity implements View.OnClickListener {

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

    private void bindStateButton(int index, int viewId) {
        CmdState state = states[index];
        Button b = (Button) findViewById(viewId);
        b.setTag(state.name());
        b.setText(state.getStateName());
        stateButtons[index] = b;
        b.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // The tag is the enum name set in bindStateButton, for example "LDS".
        String state = (String) v.getTag();
        Intent intent = new Intent();
        intent.setAction("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION");
        intent.putExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY", state);
        // Sent with sendBroadcast, a system broadcast, not through LocalBroadcastManager.
        sendBroadcast(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.cmd_state_test);

        bindStateButton(0, IdRes.btnDLI);
        bindStateButton(1, IdRes.btnISV);
        bindStateButton(2, IdRes.btnLDS);
        bindStateButton(3, IdRes.btnTJB);
        bindStateButton(4, IdRes.btnAJB);
        bindStateButton(5, IdRes.btnPOU);
        bindStateButton(6, IdRes.btnWSH);
        bindStateButton(7, IdRes.btnTPL);
        bindStateButton(8, IdRes.btnIYD);
        bindStateButton(9, IdRes.btnOSV);
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }
}
