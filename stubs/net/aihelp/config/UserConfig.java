// Stand-in for the AIHelp customer-support SDK (net.aihelp): the user info sent to support.
package net.aihelp.config;

/**
 * Holds the four strings last set on the builder (null where unset), and its toString is the text
 * the AIHelpSupport stub logs on updateUserInfo.
 */
public class UserConfig {
    private final String userName;
    private final String serverId;
    private final String userTags;
    private final String customData;

    private UserConfig(Builder builder) {
        userName = builder.userName;
        serverId = builder.serverId;
        userTags = builder.userTags;
        customData = builder.customData;
    }

    @Override
    public String toString() {
        return "userName=" + userName + ", serverId=" + serverId + ", userTags=" + userTags + ", customData=" + customData;
    }

    public static class Builder {
        private String userName;
        private String serverId;
        private String userTags;
        private String customData;

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
