/*
 * A small stand-in for the Zendesk SDK 1.x class AnonymousIdentity, which is not served here: an
 * email, built with its Builder (the name given to it is not kept: nothing here reads it).
 */
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

    private final String email;

    private AnonymousIdentity(String email) {
        this.email = email;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public static class Builder {

        private String email;

        public Builder withNameIdentifier(String name) {
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(email);
        }
    }
}
