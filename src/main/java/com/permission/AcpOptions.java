package com.permission;

// The permissions to request, plus a rationale message.
public class AcpOptions {
    private String rationalMessage;
    private String[] permissions;

    public String getRationalMessage() {
        return rationalMessage;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public static class Builder {
        private final AcpOptions options = new AcpOptions();

        public Builder setRationalMessage(String msg) {
            options.rationalMessage = msg;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            options.permissions = permissions;
            return this;
        }

        public AcpOptions build() {
            return options;
        }
    }
}
