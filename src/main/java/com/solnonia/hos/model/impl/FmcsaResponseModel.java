package com.solnonia.hos.model.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the FMCSA data-transfer submit: the overall status and the findings on the file.
 */
public final class FmcsaResponseModel {
    private FmcsaValidationStatus status;
    private List<Error> errors = new ArrayList<>();

    public final FmcsaValidationStatus getStatus() {
        return this.status;
    }

    public final List<Error> getErrors() {
        return this.errors != null ? this.errors : new ArrayList<Error>();
    }

    public enum FmcsaValidationStatus {
        Error,
        Warning,
        Information
    }

    /** One finding, located by line and column range in the submitted file. */
    public static final class Error {
        private FmcsaValidationStatus errorType;
        private String message;
        private String detail;
        private int line;
        private int start;
        private int end;

        public final FmcsaValidationStatus getErrorType() {
            return this.errorType;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getDetail() {
            return this.detail;
        }

        public final int getLine() {
            return this.line;
        }

        public final int getStart() {
            return this.start;
        }

        public final int getEnd() {
            return this.end;
        }
    }
}
