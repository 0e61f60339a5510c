package com.permission;

// The permissions to request.
public class AcpOptions {
    /**
     * Null until setPermissions. Null counts as nothing missing.
     */
    private String[] permissions;

    public String[] getPermissions() {
        return permissions;
    }

    public static class Builder {
        private final AcpOptions options = new AcpOptions();

        // The system's own dialog asks; no rationale is shown before it.
        public Builder setRationalMessage(String msg) {
            return this;
        }

        public Builder setPermissions(String... permissions) {
            // The array is kept as given.
            options.permissions = permissions;
            return this;
        }

        public AcpOptions build() {
            return options;
        }
    }
}
