package com.solnonia.hvat.commandalkon.state;

import com.solnonia.vtlib.model.IUserSession;

/**
 * Ready-mix truck states, in the order of a delivery. After IYD the next load starts at LDS;
 * OSV (the start state) leads to DLI.
 */
public enum CmdState {
    DLI("Logged In"),
    ISV("In Service"),
    LDS("Loading"),
    TJB("To Job"),
    AJB("At Job"),
    POU("Pouring"),
    WSH("Washing"),
    TPL("To Plant"),
    IYD("In Yard"),
    OSV("Out of Service");

    private final String stateName;

    CmdState(String stateName) {
        this.stateName = stateName;
    }

    public final String getStateName() {
        return this.stateName;
    }

    public final CmdState getNextState() {
        switch (this) {
            case IYD:
                return LDS;
            case OSV:
                return DLI;
            default:
                return values()[ordinal() + 1];
        }
    }

    /** Null when the change to the next state is allowed, else the reason it is not. */
    public final String isChangeValid(IUserSession userSession) {
        return null;
    }

    public final CmdState changeNextState(IUserSession userSession) {
        return getNextState();
    }

    /** The state the session's data calls for; nothing is detected yet, so the state stays. */
    public final CmdState detectStateChange(IUserSession userSession) {
        return this;
    }
}
