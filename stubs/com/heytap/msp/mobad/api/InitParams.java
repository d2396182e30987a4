/*
 * Stand-in for the OPPO ad SDK's init parameters (see MobAdManager): only the members that the app calls.
 */
package com.heytap.msp.mobad.api;

public class InitParams {
    final boolean debug;
    final MobCustomController controller;

    private InitParams(Builder builder) {
        debug = builder.debug;
        controller = builder.controller;
    }

    public static class Builder {
        private boolean debug;
        private MobCustomController controller;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setMobCustomController(MobCustomController controller) {
            this.controller = controller;
            return this;
        }

        public InitParams build() {
            return new InitParams(this);
        }
    }
}
