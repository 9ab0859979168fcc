package com.mylhyl.acp;

/**
 * Stand-in for the Acp permission library's options (not served): the permissions asked for. The texts that
 * the real library shows in its dialogs are taken and not shown, as the stand-in asks in no dialog.
 */
public class AcpOptions {
    private final String[] permissions;

    private AcpOptions(Builder builder) {
        permissions = builder.permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            return this;
        }

        public Builder setRationalMessage(String rationalMessage) {
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
