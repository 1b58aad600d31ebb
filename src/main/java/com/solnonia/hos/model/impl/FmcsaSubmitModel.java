/*
 * Holds one submission: the ELD output file's content and name, the ELD's identifier and
 * registration id, and a comment. Instances come only through the nested Builder. Its setters can
 * be chained in any order before build, and any field not set stays null.
 */
package com.solnonia.hos.model.impl;

/**
 * An ELD output file sent to FMCSA, with the ELD's identifiers and the comment.
 */
public final class FmcsaSubmitModel {
    private final String eldIdentifier;
    private final String eldRegistrationId;
    private final String eldFilename;
    private final String eldFileContent;
    private final String comment;

    /**
     * Private, so every instance comes from Builder.build, which copies the builder's current
     * values into final fields.
     */
    private FmcsaSubmitModel(Builder builder) {
        this.eldIdentifier = builder.eldIdentifier;
        this.eldRegistrationId = builder.eldRegistrationId;
        this.eldFilename = builder.eldFilename;
        this.eldFileContent = builder.eldFileContent;
        this.comment = builder.comment;
    }

    public static final class Builder {
        private String eldIdentifier;
        private String eldRegistrationId;
        private String eldFilename;
        private String eldFileContent;
        private String comment;

        public final Builder setEldIdentifier(String eldIdentifier) {
            this.eldIdentifier = eldIdentifier;
            return this;
        }

        public final Builder setEldRegistrationId(String eldRegistrationId) {
            this.eldRegistrationId = eldRegistrationId;
            return this;
        }

        public final Builder setEldFilename(String eldFilename) {
            this.eldFilename = eldFilename;
            return this;
        }

        public final Builder setEldFileContent(String eldFileContent) {
            this.eldFileContent = eldFileContent;
            return this;
        }

        public final Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * Each call makes a new instance from the values set so far and checks none of them. Later
         * setter calls on the same builder do not change instances already built.
         */
        public final FmcsaSubmitModel build() {
            return new FmcsaSubmitModel(this);
        }
    }
}
