/*
 * Wraps one ObdCommand with a request id and a lifecycle state that starts at NEW; the private id
 * and state can only change through their setters, and the command is fixed at construction.
 */
package com.solnonia.vtlib.vbus.utils.protocol;

import com.github.pires.obd.commands.ObdCommand;

public class VbusRequest {
    private Long requestId;
    private ObdCommand command;
    private RequestState state;

    public enum RequestState {
        NEW, RUNNING, FINISHED, EXECUTION_ERROR, QUEUE_ERROR, NOT_SUPPORTED
    }

    public VbusRequest(ObdCommand command) {
        this.command = command;
        this.state = RequestState.NEW;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public ObdCommand getCommand() {
        return command;
    }

    public void setState(RequestState state) {
        this.state = state;
    }
}
