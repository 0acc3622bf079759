package com.miui.zeus.mimo.sdk;

/**
 * Stand-in for the Mimo ad request parameters: the ad unit id.
 */
public class ADParams {

    private String upId;

    public String getUpId() {
        return upId;
    }

    public static class Builder {

        private final ADParams params = new ADParams();

        public Builder setUpId(String upId) {
            params.upId = upId;
            return this;
        }

        public ADParams build() {
            return params;
        }
    }
}
