// Stand-in for the ByteDance data-link SDK's InitConfig: what its init is given.
package com.bytedance.ttgame.tob.common.host.api.config;

public class InitConfig {
    private String packageChannel;

    public String getPackageChannel() {
        return packageChannel;
    }

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder packageChannel(String packageChannel) {
            config.packageChannel = packageChannel;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
